/*
 * Evaluates a typed equation of numbers, quoted layer names, functions and operators to either a
 * scalar or a raster, as a one-output transform with its own calculator panel. Evaluator.Parse and
 * ParseSubequation turn the text into Node chains linked by NextNode, with ChildNode sub-chains
 * for groups, function operands and runs of tighter-binding operators. Evaluator.Execute walks
 * each chain recursively, folding an EquationValue left to right through Operate and Function,
 * which send the scalar and raster cases to STCalculator. The shared TheEquation field must be
 * set, by SetEquation, the '=' key or Process, before Execute runs.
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

/**
 * Keeps the equation text and the last scalar result as instance state shared by the settings
 * panel, Process and Execute. Each Execute builds a fresh Evaluator, so no parse tree is kept
 * between runs.
 */
public class STCalculatorManager2 extends STTransformRasterCombiner
{
	
	// -----------------------------------------------------------------------------------------
	// The special constants
	// -----------------------------------------------------------------------------------------
	public enum CONSTANTS
	{
		/**
		 * Each constant pairs a display name with a double value; toString returns the name, so a
		 * list or combo box shows "e" or "PI".
		 */
		E("e", 2.71828182845904523536), 
		PI("PI", 3.14159265358979323846);
		
		private String Name = "";
		
		private double Value = 0.0;
		
		CONSTANTS(String NewName, double NewValue)
		{
			Name = NewName;
			Value = NewValue;
		}
		
		public String GetName()
		{
			return Name;
		}
		
		public String toString()
		{
			return Name;
		}
	}
	
	// -----------------------------------------------------------------------------------------
	// The available functions
	// -----------------------------------------------------------------------------------------
	public enum FUNCTIONS
	{
		/**
		 * NONE passes a value through unchanged in FunctionScalar and FunctionRaster. Its Name has
		 * no '(', so GetFunction can never select it from typed text.
		 */
		NONE("none", "none", "No Function", 1),
		ABS ("abs(a)",   "abs()",    "Absolute Value", 1), 
		NEG ("neg(a)",   "neg()",    "Negative Value", 1), 
		/**
		 * NOT throws in both FunctionScalar and FunctionRaster, so it can be picked from the combo
		 * box but cannot be evaluated.
		 */
		NOT ("not(a)",   "not()",    "Boolean NOT", 1), 		
		SIN ("sin(a)",   "sin()",    "Trigometric Sine", 1), 		
		COS ("cos(a)",   "cos()",    "Trigometric Cosine", 1), 
		TAN ("tan(a)",   "tan()",    "Trigometric Tangent", 1), 
		ASIN("asin(a)",  "asin()",   "Inverse Sine", 1), 		
		ACOS("acos(a)",  "acos()",   "Inserse Cosine", 1), 
		ATAN("atan(a)",  "atan()",   "Inserse Tangent", 1),
		EXP ("exp(a)",   "exp()",    "Exponential", 1),
		NLOG("nlog(a)",  "nlog()",   "Natural Log", 1),
	    /**
	     * POWER, MIN and MAX take two operands, so GetFunction reads a comma-separated second
	     * chain for them and Function sends them to the two-value helpers.
	     */
	    POWER("power(a,b)","power(,)","Power(a,b)", 2),
		MIN  ("min(a,b)", "min(,)",   "Minimum", 2), 
		MAX  ("max(a,b)", "max(,)",   "Maximum", 2);

		/**
		 * Name is the pattern that toString shows in the function combo box, and GetFunction
		 * matches typed text against it up to the '('. Equation is the template inserted into the
		 * editor, e.g. "power(,)".
		 */
		private String Name        = "";
		private String Equation    = "";
		private String Description = "";
		/**
		 * Sets how many operand chains GetFunction reads and which separator it expects after each
		 * one: ',' before the last operand and ')' after it.
		 */
		private int    NumOperands = 1;
		
		FUNCTIONS(String NewName, String NewEquation, String NewDescription, int NewNumOperators)
		{
			Name        = NewName;
			Equation    = NewEquation;
			Description = NewDescription;
			NumOperands = NewNumOperators;
		}
		
		public String GetName()
		{
			return Name;
		}
		
		public String GetEquation()
		{
			return Equation;
		}
		
		public String toString()
		{
			return Name;
		}
		
		public int GetNumOperands()
		{
			return NumOperands;
		}
	}
	
	// -----------------------------------------------------------------------------------------
	// The list of supported operators
	// -----------------------------------------------------------------------------------------
	public enum OPERATORS
	{
		/**
		 * Precedence works in reverse: a smaller number binds tighter. MULTIPLY (5) after ADD (6)
		 * is nested by ParseSubequation because 5 < 6, while equal numbers stay in one
		 * left-to-right chain.
		 */
		ADD                  ("+",   "Add",                    6),
		SUBTRACT             ("-",   "Subtract",               6),
		MULTIPLY             ("*",   "Multiply",               5),
		DIVIDE               ("/",   "Divide",                 5),
		EQUAL                ("==",  "Equal",                  8),
		NOT_EQUAL            ("<>",  "Not Equal",              8),
		/**
		 * GetOperator takes the first constant whose Name starts the text, so the two-character
		 * <=, >= and <> must stay ahead of < and >. If they were moved after them, "<=3" would be
		 * read as '<' and parsing would then fail on "=3".
		 */
		LESS_THAN_OR_EQUAL   ("<=",  "Less Than Or Equal",     8),
		GREATER_THAN_OR_EQUAL(">=",  "Greater Than Or Equal",  8),
		LESS_THAN            ("<",   "Less Than",              8),
		GREATER_THAN         (">",   "Greater Than",           8),
		/**
		 * Upper-case names keep these from being taken for functions, since HasFunction only looks
		 * for a lowercase first letter.
		 */
		AND                  ("AND", "Boolean AND",           10),
		OR                   ("OR",  "Boolean OR",            10),
		NOT                  ("NOT", "Boolean NOT",           10);
		
		private String Name = "";
		private String Description = "";
		private int    Precedence  = 0;
		
		OPERATORS(String NewName, String NewDescription, int NewPrecedence)
		{
			Name        = NewName;
			Description = NewDescription;
			Precedence  = NewPrecedence;
		}
		
		public String GetName()
		{
			return Name;
		}
		
		public String toString()
		{
			return Name;
		}
	}

	// -----------------------------------------------------------------------------------------
	// Private class variables
	// -----------------------------------------------------------------------------------------
	private String     TheEquation      = null;
	
	/**
	 * String form of the last scalar result from the '=' key, or null when that result was a
	 * raster; GetResult returns it.
	 */
	private String     TheResult        = null;
	
	/**
	 * Created in AddSettingsPanels and cleared by Deallocate. While it is null, Process evaluates
	 * TheEquation as last set instead of reading the editor text.
	 */
	private MySettingsPanel TheSettingsPanel = null;
	
	// -----------------------------------------------------------------------------------------
	// A button class
	// -----------------------------------------------------------------------------------------
	private class MyButton extends JButton
	{
		private String MyText = null;
		
		private JTextArea ThePane = null;
		
		public MyButton(int X, int Y, int W, int H, String TheLabel, JTextArea NewPane)
		{
			setText(TheLabel);
			setBounds(X, Y, W, H);
			MyText = TheLabel;
			ThePane = NewPane;
			addActionListener(new STActionListener()
			{
				public void ActionPerformed(ActionEvent TheEvent)
				{					
					if (MyText.equals("C"))
					{
						ThePane.setText("");
					}
					else
					{
						// Removing the selection first lets a key overwrite selected text; the
						// insert then lands at the caret, which now sits where the selection
						// began.
						ThePane.replaceSelection("");
						ThePane.insert(MyText, ThePane.getCaretPosition());
					}
				}				
			});			
		}
	}
		
	// -----------------------------------------------------------------------------------------
	// Performs a scalar operation
	// -----------------------------------------------------------------------------------------
	private double ScalarOperation(double CurrentValue, OPERATORS TheOperator, double NextValue) throws Exception
	{
		switch (TheOperator)
		{
		case ADD:
			CurrentValue += NextValue;
			break;
			
		case SUBTRACT:
			CurrentValue -= NextValue;
			break;
			
		case MULTIPLY:
			CurrentValue *= NextValue;
			break;
			
		case DIVIDE:
			CurrentValue /= NextValue;
			break;
			
		case EQUAL:
			if (CurrentValue == NextValue)
			{
				CurrentValue = 1.0;
			}
			else
			{
				CurrentValue = 0.0;
			}
			break;
			
		case NOT_EQUAL:
			if (CurrentValue != NextValue)
			{
				CurrentValue = 1.0;
			}
			else
			{
				CurrentValue = 0.0;
			}
			break;
			
		case LESS_THAN:
			if (CurrentValue < NextValue)
			{
				CurrentValue = 1.0;
			}
			else
			{
				CurrentValue = 0.0;
			}
			break;
			
		case GREATER_THAN:
			if (CurrentValue > NextValue)
			{
				CurrentValue = 1.0;
			}
			else
			{
				CurrentValue = 0.0;
			}
			break;

		case LESS_THAN_OR_EQUAL:
			if (CurrentValue <= NextValue)
			{
				CurrentValue = 1.0;
			}
			else
			{
				CurrentValue = 0.0;
			}
			break;
			
		case GREATER_THAN_OR_EQUAL:
			if (CurrentValue >= NextValue)
			{
				CurrentValue = 1.0;
			}
			else
			{
				CurrentValue = 0.0;
			}
			break;
			
		// Reached by AND, OR and NOT: GetOperator accepts their names, but they have no case here
		// or in the three raster-combining methods.
		default:
			throw new Exception("Sorry, unknown calculation");
		}
		return CurrentValue;
	}
	
	// -----------------------------------------------------------------------------------------
	// Performs calculation between a scalar and a raster
	// -----------------------------------------------------------------------------------------
	private STRaster ScalarAndRaster(double    CurrentValue,  
			                         OPERATORS  TheOperator, 
			                         STRaster  NextRaster) throws Exception
	{
		STRaster CurrentRaster = null;
		
		switch (TheOperator)
		{
		case ADD:
			CurrentRaster = STCalculator.Add(NextRaster, CurrentValue);
			break;
			
		case SUBTRACT:
			CurrentRaster = STCalculator.Subtract(CurrentValue, NextRaster);
			break;
			
		case MULTIPLY:
			CurrentRaster = STCalculator.Multiply(CurrentValue, NextRaster);
			break;
			
		case DIVIDE:
			CurrentRaster = STCalculator.Divide(CurrentValue, NextRaster);
			break;
			
		case EQUAL:
			CurrentRaster = STCalculator.Equal(CurrentValue, NextRaster);
			break;
			
		case NOT_EQUAL:
			CurrentRaster = STCalculator.NotEqual(CurrentValue, NextRaster);
			break;
			
		case LESS_THAN_OR_EQUAL:
			CurrentRaster = STCalculator.LessThanOrEqual(CurrentValue, NextRaster);
			break;
			
		case GREATER_THAN_OR_EQUAL:
			CurrentRaster = STCalculator.GreaterThanOrEqual(CurrentValue, NextRaster);
			break;
			
		case LESS_THAN:
			CurrentRaster = STCalculator.LessThan(CurrentValue, NextRaster);
			break;
			
		case GREATER_THAN:
			CurrentRaster = STCalculator.GreaterThan(CurrentValue, NextRaster);
			break;
			
		default:
			throw new Exception("Sorry, unknown calculation");			
		}
		
		return CurrentRaster;				
	}
	
	// -----------------------------------------------------------------------------------------
	// Performs calculation between a raster and a scalar
	// -----------------------------------------------------------------------------------------
	private STRaster RasterAndScalar(STRaster  CurrentRaster, 
			                         OPERATORS  TheOperator, 
			                         double    NextValue) throws Exception
	{
		switch (TheOperator)
		{
		case ADD:
			CurrentRaster = STCalculator.Add(CurrentRaster, NextValue);
			break;
			
		case SUBTRACT:
			CurrentRaster = STCalculator.Subtract(CurrentRaster, NextValue);
			break;
			
		case MULTIPLY:
			CurrentRaster = STCalculator.Multiply(CurrentRaster, NextValue);
			break;
			
		case DIVIDE:
			CurrentRaster = STCalculator.Divide(CurrentRaster, NextValue);
			break;
			
		case EQUAL:
			CurrentRaster = STCalculator.Equal(CurrentRaster, NextValue);
			break;
			
		case NOT_EQUAL:
			CurrentRaster = STCalculator.NotEqual(CurrentRaster, NextValue);
			break;
			
		case GREATER_THAN:
			CurrentRaster = STCalculator.GreaterThan(CurrentRaster, NextValue);
			break;
			
		case GREATER_THAN_OR_EQUAL:
			CurrentRaster = STCalculator.GreaterThanOrEqual(CurrentRaster, NextValue);
			break;
			
		case LESS_THAN_OR_EQUAL:
			CurrentRaster = STCalculator.LessThanOrEqual(CurrentRaster, NextValue);
			break;
			
		case LESS_THAN:
			CurrentRaster = STCalculator.LessThan(CurrentRaster, NextValue);
			break;
			
		default:
			throw new Exception("Sorry, unknown calculation");			
		}
		
		return CurrentRaster;
	}
	
	// -----------------------------------------------------------------------------------------
	// Perform calculation between two rasters
	// -----------------------------------------------------------------------------------------
	private STRaster RasterAndRaster(STRaster   CurrentRaster, 
			                         OPERATORS   TheOperator, 
			                         STRaster   NextRaster) throws Exception
	{
		switch (TheOperator)
		{
		case ADD:
			CurrentRaster = STCalculator.Add(CurrentRaster, NextRaster);
			break;

		case SUBTRACT:
			CurrentRaster = STCalculator.Subtract(CurrentRaster, NextRaster);
			break;
			
		case MULTIPLY:
			CurrentRaster = STCalculator.Multiply(CurrentRaster, NextRaster);
			break;
			
		case DIVIDE:
			CurrentRaster = STCalculator.Divide(CurrentRaster, NextRaster);
			break;
			
		case EQUAL:
			CurrentRaster = STCalculator.Equal(CurrentRaster, NextRaster);
			break;
			
		case NOT_EQUAL:
			CurrentRaster = STCalculator.NotEqual(CurrentRaster, NextRaster);
			break;
			
		case GREATER_THAN:
			CurrentRaster = STCalculator.GreaterThan(CurrentRaster, NextRaster);
			break;
			
		case GREATER_THAN_OR_EQUAL:
			CurrentRaster = STCalculator.GreaterThanOrEqual(CurrentRaster, NextRaster);
			break;
			
		case LESS_THAN_OR_EQUAL:
			CurrentRaster = STCalculator.LessThanOrEqual(CurrentRaster, NextRaster);
			break;
			
		case LESS_THAN:
			CurrentRaster = STCalculator.LessThan(CurrentRaster, NextRaster);
			break;
			
		default:
			throw new Exception("Sorry, unknown calculation");			
		}
		
		return CurrentRaster;
	}
	
	// -----------------------------------------------------------------------------------------
	// Function with scalar input
	// -----------------------------------------------------------------------------------------
	private double FunctionScalar(FUNCTIONS TheFunction, double NextValue) throws Exception
	{
		switch (TheFunction)
		{
		case ABS:
			NextValue = Math.abs(NextValue);
			break;
			
		case NEG:
			NextValue = -NextValue;
			break;
			
		case NOT:
			throw new Exception("Sorry, 'NOT' is not supported for scalar values");
			
		case SIN:
			NextValue = Math.sin(NextValue);
			break;
			
		case COS:
			NextValue = Math.cos(NextValue);
			break;
			
		case TAN:
			NextValue = Math.tan(NextValue);
			break;
			
		case ASIN:
			NextValue = Math.asin(NextValue);
			break;
			
		case ACOS:
			NextValue = Math.acos(NextValue);
			break;
			
		case ATAN:
			NextValue = Math.atan(NextValue);
			break;
			
		case EXP:
			NextValue = Math.exp(NextValue);
			break;
			
		case NLOG:
			NextValue = Math.log(NextValue);
			break;
			
		case NONE:
			break;
			
		default:
			throw new Exception("Sorry, unknown calculation");			
		}
		
		return NextValue;
	}
	
	// -----------------------------------------------------------------------------------------
	// Function with scalar inputs
	// -----------------------------------------------------------------------------------------
	private double FunctionScalarScalar(FUNCTIONS TheFunction, double Parameter1, double Parameter2) throws Exception
	{
		double NextValue = 0.0;
		switch (TheFunction)
		{
		case MIN:
			NextValue = Math.min(Parameter1, Parameter2);
			break;
			
		case MAX:
			NextValue = Math.max(Parameter1, Parameter2);
			break;
			
		case POWER:
			NextValue = Math.pow(Parameter1, Parameter2);
			break;
			
		default:
			throw new Exception("Sorry, unknown calculation");					
		}
		
		return NextValue;
	}
	
	// -----------------------------------------------------------------------------------------
	// Function with a scalar and a raster
	// -----------------------------------------------------------------------------------------
	private STRaster FunctionScalarRaster(FUNCTIONS TheFunction, 
			                              double    Parameter1, 
			                              STRaster Parameter2) throws Exception
	{
		STRaster CurrentRaster = null;
		
		switch (TheFunction)
		{
		case MIN:
			CurrentRaster = STCalculator.Min(Parameter1, Parameter2);
			break;
			
		case POWER:
			CurrentRaster = STCalculator.Power(Parameter1, Parameter2);
			break;
			
		case MAX:
			CurrentRaster = STCalculator.Max(Parameter1, Parameter2);
			break;
			
		default:
			throw new Exception("Sorry, unknown calculation");			
		}
		
		return CurrentRaster;
	}
	
	// -----------------------------------------------------------------------------------------
	// Function with a raster input
	// -----------------------------------------------------------------------------------------
	private STRaster FunctionRaster(FUNCTIONS TheFunction, STRaster NextRaster) throws Exception
	{
		switch (TheFunction)
		{
		case ABS:
			NextRaster = STCalculator.Absolute(NextRaster);
			break;
			
		case NEG:
			NextRaster = STCalculator.Multiply(NextRaster, -1.0);
			break;
			
		case NOT:
			throw new Exception("Sorry, 'NOT' is not supported");
			
		case SIN:
			NextRaster = STCalculator.Sin(NextRaster);
			break;
			
		case COS:
			NextRaster = STCalculator.Cos(NextRaster);
			break;
			
		case TAN:
			NextRaster = STCalculator.Tan(NextRaster);
			break;
			
		case ASIN:
			NextRaster = STCalculator.ArcSin(NextRaster);
			break;
			
		case ACOS:
			NextRaster = STCalculator.ArcCos(NextRaster);
			break;
			
		case ATAN:
			NextRaster = STCalculator.ArcTan(NextRaster);
			break;
			
		case EXP:
			NextRaster = STCalculator.Exp(NextRaster);
			break;
			
		case NLOG:
			NextRaster = STCalculator.Log(NextRaster);
			break;
			
		case NONE:
			break;
			
		default:
			throw new Exception("Sorry, unknown calculation");			
		}
		return NextRaster;
	}
	
	// -----------------------------------------------------------------------------------------
	// Function with a raster and a scalar
	// -----------------------------------------------------------------------------------------
	private STRaster FunctionRasterScalar(FUNCTIONS TheFunction, STRaster Param1, double Param2) throws Exception
	{
		STRaster NextRaster = null;
		
		switch (TheFunction)
		{
		case MIN:
			NextRaster = STCalculator.Min(Param1, Param2);
			break;
			
		case POWER:
			NextRaster = STCalculator.Power(Param1, Param2);
			break;
			
		case MAX:
			NextRaster = STCalculator.Max(Param1, Param2);
			break;
			
		default:
			throw new Exception("Sorry, unknown calculation");
		}
		
		return NextRaster;
	}
	
	// -----------------------------------------------------------------------------------------
	// Function with two rasters
	// -----------------------------------------------------------------------------------------
	private STRaster FunctionRasterRaster(FUNCTIONS TheFunction, STRaster Param1, STRaster Param2) throws Exception
	{
		STRaster NextRaster = null;
		
		switch (TheFunction)
		{
		case MIN:
			NextRaster = STCalculator.Min(Param1, Param2);
			break;
			
		case POWER:
			NextRaster = STCalculator.Power(Param1, Param2);
			break;
			
		case MAX:
			NextRaster = STCalculator.Max(Param1, Param2);
			break;
			
		default:
			throw new Exception("Sorry, unknown calculation");
		}		
		
		return NextRaster;
	}
	
	// -----------------------------------------------------------------------------------------
	// The equation node types
	// -----------------------------------------------------------------------------------------
	public enum NODE_TYPE
	{
		UNKONWN,
	    EQUATION,
	    PARENTHETICAL,
	    FUNCTION
	};
	
	// -----------------------------------------------------------------------------------------
	// A sub-equation node
	// -----------------------------------------------------------------------------------------
	private class Node
	{
		NODE_TYPE Type = NODE_TYPE.UNKONWN;
		/**
		 * The next operand in the same chain; null ends the chain.
		 */
		Node NextNode = null;
		/**
		 * Head of a nested chain: a parenthesized group, a function's first operand, or a run of
		 * tighter operators split off by ParseSubequation. Its result replaces this node's own
		 * operand.
		 */
		Node ChildNode = null;
		
		// A function applies to the ChildNode chain's value and, for a two-operand function, the
		// SecondChildNode chain's value.
		Node SecondChildNode = null;
		FUNCTIONS TheFunction = null;
		
		/**
		 * Combines the running value of the chain, up to and including this node, with the value
		 * of NextNode. It is null on the last node of a chain.
		 */
		OPERATORS TheOperator = null;
		
		/**
		 * Literal value, set by GetNumeric and otherwise left at 0.0. It is used only when the
		 * node has no child chain and no raster is found.
		 */
		double OperandValue = 0.0;
		/**
		 * Layer name read from between single quotes. When it is non-null, GetRasterFromName looks
		 * up a raster for it.
		 */
		String OperandRasterName = null;
		
		@Override
		public String toString()
		{
			String Result = "";
			
			if (OperandRasterName != null)
			{
				Result += OperandRasterName;
			}
			else
			{
				Result += OperandValue;
			}
			
			if (TheOperator != null)
			{
				Result += TheOperator.toString();
			}
			
			return Result;
		}
	}

	
	// -----------------------------------------------------------------------------------------
	// The current value
	// -----------------------------------------------------------------------------------------
	private class EquationValue
	{
		double CurrentDouble = 0.0;
		STRaster CurrentRaster = null;
		
		@Override
		public String toString()
		{
			String Result = "";
			
			if (CurrentRaster != null)
			{
				Result += CurrentRaster.GetName();
			}
			else
			{
				Result += CurrentDouble;
			}
			
			return Result;
		}
	}

	// -----------------------------------------------------------------------------------------
	// The equation evaluator
	// - this class parses the equation into a binary-tree
	// - this tree is then used to evaluate the equation later
	// - used by the parent class
	// -----------------------------------------------------------------------------------------
	private class Evaluator
	{
		
		/**
		 * Head of the top-level chain, set while ParseSubequation runs with no current node.
		 * Execute(null, null, null) starts here.
		 */
		private Node FirstNode = null;
		
		/**
		 * Returns the character at an index, or Character.MAX_VALUE past the end. That sentinel is
		 * neither a digit nor a point, so the scan in GetNumeric stops at the end of the text
		 * without its own bounds check.
		 */
		private char GetChar(String Subequation, int EndIndex)
		{
			char TheChar;
			if (EndIndex < Subequation.length())
			{
				TheChar = Subequation.charAt(EndIndex);
			}
			else
			{
				TheChar = Character.MAX_VALUE;
			}
			return TheChar;
		}
		
		/**
		 * A lowercase first letter marks a function call. charAt(0) throws
		 * StringIndexOutOfBoundsException on empty text, which ParseSubequation reaches for an
		 * empty equation or a trailing operator such as "1+".
		 */
		private boolean HasFunction(String Subequation) throws Exception
		{
			char TheChar = Subequation.charAt(0);
			
			boolean HaveFunction = false;
			if (TheChar >= 'a' && TheChar <= 'z')
			{
				HaveFunction = true;
			}
			
			return HaveFunction;
		}
		
		/**
		 * Sets NewNode.TheOperator to the first OPERATORS constant whose Name starts the text, and
		 * returns the rest trimmed. The !Found test stops the loop at that first match, so enum
		 * order decides between overlapping names. It throws when nothing matches.
		 */
		private String GetOperator(String Subequation, Node NewNode) throws Exception
		{
			boolean Found = false;
			for (int i = 0; i < OPERATORS.values().length && !Found; i++)
			{
				OPERATORS TheOperator = OPERATORS.values()[i];
				if (Subequation.startsWith(TheOperator.Name))
				{
					Found = true;
					NewNode.TheOperator = TheOperator;
					Subequation = Subequation.substring(TheOperator.Name.length());
					Subequation = Subequation.trim();
				}			
			}
			
			if (! Found)
			{
				throw new Exception("Sorry, could not find the operator at " + Subequation);
			}
			
			return Subequation;
		}
		
		/**
		 * Expects the text to start with a single quote. The name runs up to the next single quote
		 * and is trimmed, and the text after the closing quote is returned, e.g. "'dem'*2" gives
		 * the name dem and the rest "*2". A missing closing quote throws.
		 */
		private String GetRasterName(String Subequation, Node NewNode) throws Exception
		{
			int EndIndex = Subequation.indexOf("'", 1);
			
			if (EndIndex == -1)
			{
				throw new Exception("Sorry, the raster name is not termainted");
			}
			
			NewNode.OperandRasterName = Subequation.substring(1, EndIndex);
			
			NewNode.OperandRasterName = NewNode.OperandRasterName.trim();
			
			Subequation = Subequation.substring(EndIndex + 1);
			Subequation = Subequation.trim();
			
			return Subequation;			
		}
		
		/**
		 * A leading '-' counts as numeric, so negative literals such as -2.5 are read by
		 * GetNumeric. A binary minus never reaches here, because GetOperator consumes it after the
		 * left operand, e.g. in "1--2" the second '-' starts the literal -2.
		 */
		private boolean HasNumeric(String Subequation) throws Exception
		{
			char TheChar = Subequation.charAt(0);
			
			boolean HaveNumeric = false;
			if (TheChar == '-')
			{
				HaveNumeric = true;
			}
			
			if ((TheChar >= '0' && TheChar <= '9') || (TheChar == '.'))
			{
				HaveNumeric = true;
			}
			
			return HaveNumeric;			
		}
		
		/**
		 * Reads an optional minus and a run of digits and points, passes the run to
		 * STStringUtil.ParseDouble and negates the value if needed, e.g. "-12.5*3" gives -12.5 and
		 * the rest "*3". If no digit or point follows the minus, OperandValue stays 0.0 and only
		 * the minus is consumed.
		 */
		private String GetNumeric(String Subequation, Node NewNode) throws Exception
		{
			char TheChar = Subequation.charAt(0);
			
			boolean HaveNegative = false;
			
			if (TheChar == '-')
			{
				HaveNegative = true;
				Subequation = Subequation.substring(1);
				Subequation = Subequation.trim();
				TheChar = GetChar(Subequation, 0);
			}
			
			if ((TheChar >= '0' && TheChar <= '9') || (TheChar == '.'))
			{
				String TheNumber = "";
				int EndIndex = 0;				
				
				while ((TheChar >= '0' && TheChar <= '9') || (TheChar == '.'))
				{
					TheNumber += TheChar;
					EndIndex++;
					TheChar = GetChar(Subequation, EndIndex);
				}
				
				NewNode.OperandValue = STStringUtil.ParseDouble(TheNumber, false);
				if (HaveNegative)
				{
					NewNode.OperandValue = -NewNode.OperandValue;
				}
				
				Subequation = Subequation.substring(EndIndex);
				Subequation = Subequation.trim();
			}
			
			return Subequation;			
		}
		
		/**
		 * Reads a function name, such as "abs" or "power", and its operands in parentheses,
		 * separated by commas. Each operand is parsed as its own chain: the first becomes the
		 * node's ChildNode and a second one its SecondChildNode.
		 */
		private String GetFunction(String Subequation, Node NewNode) throws Exception
		{
			// The function name is everything before the first '(' of the remaining text. Without
			// any '(', EndIndex is -1, the loop does nothing and the null check below throws.
			int EndIndex = Subequation.indexOf("(");
			
			for (int i = 0; (EndIndex != -1) && (i < FUNCTIONS.values().length); i++)
			{
				// Including the '(' makes the typed name match in full, so a partial name such as
				// "si(" matches nothing rather than "sin(a)". The loop has no break, so a later
				// match would overwrite an earlier one.
				if (FUNCTIONS.values()[i].Name.startsWith(Subequation.substring(0, EndIndex + 1)))
				{
					NewNode.TheFunction = FUNCTIONS.values()[i];
				}
			}
			if (NewNode.TheFunction == null)
			{
				throw new Exception("Sorry, could not find the function at " + Subequation);
			}
			
			// Each pass skips the '(' or separator at EndIndex, then parses one operand chain into
			// a throwaway head node whose NextNode becomes that chain. For power(2,3), the first
			// pass starts at "2,3)" and stops at ",3)", and the second starts at "3)" and stops at
			// ")".
			for (int i = 0; i < NewNode.TheFunction.NumOperands; i++)
			{
				Subequation = Subequation.substring(EndIndex + 1);
				Subequation = Subequation.trim();
				
				Node ChildNode = new Node();
				Subequation = ParseSubequation(Subequation, ChildNode);
				if (i == 0)
				{
					NewNode.ChildNode = ChildNode.NextNode;
				}
				else
				{
					NewNode.SecondChildNode = ChildNode.NextNode;
				}
				
				// An empty operand, as in "abs()", leaves the throwaway head without a NextNode
				// and throws here. So does a wrong separator, such as ')' before the second
				// operand of min.
				if ((ChildNode.NextNode == null) ||
					! Subequation.startsWith((i + 1 < NewNode.TheFunction.NumOperands) ? "," : ")"))
				{
					throw new Exception("Sorry, the function is missing an operand at: " + Subequation);
				}
				// From now on the separator sits at index 0, so the next pass skips just that one
				// character.
				EndIndex = 0;
			}
			// Drops the closing ')' that the last pass checked for.
			Subequation = Subequation.substring(1);
			Subequation = Subequation.trim();
			
			return Subequation;
		}
		
		/**
		 * Parses one operand at the start of the text, attaches it to the chain through
		 * CurrentNode, reads the operator after it and recurses on the rest. It returns the
		 * unparsed remainder, which callers check for ')' or ','. For 1+2*3 the chain becomes 1(+)
		 * followed by a node whose ChildNode chain is 2(*) then 3, so Execute computes 2*3 = 6
		 * before 1+6 = 7.
		 */
		private String ParseSubequation(String Subequation, Node CurrentNode) throws Exception
		{			
			// NewNode stays null when the text starts with none of '(', a single quote, a
			// lowercase letter, a digit, '.' or '-', e.g. a ')' right after '(' as in "abs()".
			Node NewNode = null;
			
			// A group: its contents become a nested chain under NewNode.ChildNode, and the ')' is
			// required and consumed. The group node then joins the outer chain like a literal, and
			// an operator may follow it.
			if (Subequation.startsWith("("))
			{
				Subequation = Subequation.substring(1);
				Subequation = Subequation.trim();
								
				NewNode = new Node();
				NewNode.Type = NODE_TYPE.PARENTHETICAL;
				
				if (FirstNode == null)
				{
					FirstNode = NewNode;
				}
				
				Node ChildNode = new Node();
				NewNode.Type = NODE_TYPE.EQUATION;
				Subequation = ParseSubequation(Subequation, ChildNode);
				NewNode.ChildNode = ChildNode.NextNode;
				
				if (! Subequation.startsWith(")"))
				{
					throw new Exception("Sorry, there is a missing parenthesis at: " + Subequation);
				}
				Subequation = Subequation.substring(1);
				Subequation = Subequation.trim();
			}
			else if (Subequation.startsWith("'"))
			{
				NewNode = new Node();
				NewNode.Type = NODE_TYPE.EQUATION;
				Subequation = GetRasterName(Subequation, NewNode);
			}
			else if (HasFunction(Subequation))
			{
				NewNode = new Node();
				NewNode.Type = NODE_TYPE.FUNCTION;				
				Subequation = GetFunction(Subequation, NewNode);
			}
			else if (HasNumeric(Subequation))
			{
				NewNode = new Node();
				NewNode.Type = NODE_TYPE.EQUATION;
				Subequation = GetNumeric(Subequation, NewNode);
			}
			
			// A ')' directly after an operand, or a ',' between a function's operands, ends the
			// current chain without reading an operator. Control returns to the '(' or function
			// branch that expects it.
			if (Subequation.startsWith(")") || Subequation.startsWith(","))
			{
				CurrentNode.NextNode = NewNode;
			}
			else
			{
				// At the end of the text there is no operator to read, so NewNode ends its chain
				// with TheOperator null.
				if (Subequation.length() > 0)
				{
					Subequation = GetOperator(Subequation, NewNode);
				}
				
				if (NewNode != null)
				{			
					// Top level: the first operand heads the chain, and if an operator followed
					// it, the rest is parsed with that operand as the current node.
					if (CurrentNode == null)
					{
						FirstNode = NewNode;
						if (NewNode.TheOperator != null)
						{
							Subequation = ParseSubequation(Subequation, NewNode);
						}
					}
					else
					{
						if (NewNode.TheOperator != null)
						{
							// A tighter operator after a looser one: NewNode becomes a wrapper
							// whose ChildNode chain runs on until ')', ',' or the end of the text.
							// Execute reads a node with a ChildNode from that chain only, so the
							// wrapper's own operand fields are not used for its value.
							if ((CurrentNode.TheOperator != null) && (NewNode.TheOperator.Precedence < CurrentNode.TheOperator.Precedence))
							{
								CurrentNode.NextNode = NewNode;
								Node ChildNode = new Node();
								ChildNode.Type = NODE_TYPE.EQUATION;
								// The child copies the operand, operator, any group chain and any
								// function so the sub-chain starts with the same value. The parent's
								// operator is then replaced by whatever operator follows the
								// sub-chain, if any.
								ChildNode.OperandValue = NewNode.OperandValue;
								ChildNode.TheOperator = NewNode.TheOperator;
								ChildNode.OperandRasterName = NewNode.OperandRasterName;
								ChildNode.ChildNode = NewNode.ChildNode;
								ChildNode.SecondChildNode = NewNode.SecondChildNode;
								ChildNode.TheFunction = NewNode.TheFunction;
								NewNode.TheFunction = null;
								NewNode.ChildNode = ChildNode;
								Subequation = ParseSubequation(Subequation, ChildNode);
								
								if (! Subequation.equals("") && ! Subequation.startsWith(")") && ! Subequation.startsWith(","))
								{
									Subequation = GetOperator(Subequation, NewNode);
								}
							}
							else
							{
								// Same or looser precedence, or a current node with no operator,
								// such as the throwaway head used for groups and function
								// operands. NewNode simply joins the chain, which keeps 8-2-1 left
								// to right: (8-2)-1 = 5.
								CurrentNode.NextNode = NewNode;
								Subequation = ParseSubequation(Subequation, NewNode);
							}
						}
						else
						{
							// No operator follows NewNode, so it is the last node of this chain.
							CurrentNode.NextNode = NewNode;
						}
					}
				}
			}
			return Subequation;
		}
		
		/**
		 * Removes spaces outside quotes and keeps those inside, so "'my dem' * 2" becomes "'my
		 * dem'*2" and layer names may contain spaces. Both ' and " toggle the quoted state, and
		 * the quote characters themselves are kept.
		 */
		private void Parse(String TheEquation) throws Exception
		{
			String Temp = TheEquation;
			
			TheEquation = "";
			
			boolean InQuote = false;
			for (int i = 0; i < Temp.length(); i++)
			{
				char TheChar = Temp.charAt(i);
				if ((TheChar == '\'') || (TheChar == '\"'))
				{
					if (InQuote)
					{
						InQuote = false;
					}
					else
					{
						InQuote = true;
					}
				}
				
				if (InQuote)
				{
					TheEquation += TheChar;
				}
				else
				{
					if (TheChar != ' ')
					{
						TheEquation += TheChar;
					}
				}
			}
			
			ParseSubequation(TheEquation, null);			
		}

		/**
		 * Renders a node as an HTML list item with its Type, operand and operator, then its
		 * ChildNode chain as a nested list, then the nodes after it.
		 */
		private String Dump(Node TheNode) throws Exception
		{
			String TheHTML = "";
			
			TheHTML += "<li>\n" + TheNode.Type + ": ";
			
			if (TheNode.OperandRasterName != null)
			{
				TheHTML += TheNode.OperandRasterName;
			}
			else
			{
				TheHTML += TheNode.OperandValue;
			}
			
			if (TheNode.TheOperator != null)
			{
				TheHTML += " " + TheNode.TheOperator;
			}
			
			TheHTML += "</li>\n";
			
			if (TheNode.ChildNode != null)
			{
				TheHTML += "<ul>\n";
				TheHTML += Dump(TheNode.ChildNode);
				TheHTML += "</ul>\n";
			}
			
			while (TheNode.NextNode != null)
			{
				TheNode = TheNode.NextNode;
				TheHTML += Dump(TheNode);
			}
			
			return TheHTML;
		}
		
		/**
		 * Wraps the rendering of the chain from FirstNode in a minimal HTML page and writes it to
		 * a fixed file path with STFileText.SaveString. When FirstNode is null, the page has an
		 * empty body.
		 */
		private void Dump() throws Exception
		{
			String TheHTML = "";
			
			TheHTML = "<!DOCTYPE html>\n";
			TheHTML += "<html>\n";
			TheHTML += "<head>\n";
			TheHTML += "<title></title>\n";
			TheHTML += "</head>\n";
			TheHTML += "<body>\n";
			
			if (FirstNode != null)
			{
				TheHTML += "<ul>\n";
				TheHTML += Dump(FirstNode);
				TheHTML += "</ul>\n";				
			}
			
			TheHTML += "</body>\n";
			TheHTML += "</html>";
						
			STFileText.SaveString("C:/Temp/EquationTree.html", TheHTML);
		}
		
		/**
		 * Picks the combining helper by which sides are rasters. Two scalars give a scalar and any
		 * raster gives a raster, e.g. 2 * 'dem' goes to ScalarAndRaster with 2.0 first.
		 */
		private EquationValue Operate(EquationValue PreviousValue, OPERATORS TheOperator, EquationValue CurrentValue) throws Exception
		{
			EquationValue NewValue = null;
			
			if ((PreviousValue.CurrentRaster == null) &&
				(CurrentValue.CurrentRaster == null))
			{
				double Value = ScalarOperation(PreviousValue.CurrentDouble,
						                       TheOperator, 
						                       CurrentValue.CurrentDouble);
				NewValue = new EquationValue();
				NewValue.CurrentDouble = Value;
			}
			else
			{
				STRaster Value = null;
				if ((PreviousValue.CurrentRaster != null) && 
					(CurrentValue.CurrentRaster != null))
				{
					Value = RasterAndRaster(PreviousValue.CurrentRaster, 
							                TheOperator, 
							                CurrentValue.CurrentRaster);			
				}
				else if ((PreviousValue.CurrentRaster != null) && (CurrentValue.CurrentRaster == null))
				{
					Value = RasterAndScalar(PreviousValue.CurrentRaster, 
							                TheOperator, 
							                CurrentValue.CurrentDouble);
				}
				else if ((PreviousValue.CurrentRaster == null) && (CurrentValue.CurrentRaster != null))
				{
					Value = ScalarAndRaster(PreviousValue.CurrentDouble, 
							                TheOperator, 
							                CurrentValue.CurrentRaster);
				}				
				NewValue = new EquationValue();
				NewValue.CurrentRaster = Value;
			}
			return NewValue;
		}
		
		/**
		 * Applies a function to its operand's value, or to both values for POWER, MIN and MAX.
		 * The result is a raster if either value is one.
		 */
		private EquationValue Function(FUNCTIONS TheFunction, EquationValue FirstValue, EquationValue SecondValue) throws Exception
		{
			EquationValue NewValue = new EquationValue();
			
			// A null SecondValue marks a one-operand function. Otherwise the two-operand helper is
			// chosen by which of the two values is a raster.
			if (SecondValue == null)
			{
				if (FirstValue.CurrentRaster == null)
				{
					NewValue.CurrentDouble = FunctionScalar(TheFunction, FirstValue.CurrentDouble);
				}
				else
				{
					NewValue.CurrentRaster = FunctionRaster(TheFunction, FirstValue.CurrentRaster);
				}
			}
			else if ((FirstValue.CurrentRaster == null) && (SecondValue.CurrentRaster == null))
			{
				NewValue.CurrentDouble = FunctionScalarScalar(TheFunction, FirstValue.CurrentDouble, SecondValue.CurrentDouble);
			}
			else if (SecondValue.CurrentRaster == null)
			{
				NewValue.CurrentRaster = FunctionRasterScalar(TheFunction, FirstValue.CurrentRaster, SecondValue.CurrentDouble);
			}
			else if (FirstValue.CurrentRaster == null)
			{
				NewValue.CurrentRaster = FunctionScalarRaster(TheFunction, FirstValue.CurrentDouble, SecondValue.CurrentRaster);
			}
			else
			{
				NewValue.CurrentRaster = FunctionRasterRaster(TheFunction, FirstValue.CurrentRaster, SecondValue.CurrentRaster);
			}
			return NewValue;
		}
		
		/**
		 * Looks the name up through the scene that owns input layer 0, and locks the found layer
		 * only while its raster is fetched. If the lookup yields null, Result stays null and the
		 * node then counts as the scalar in its OperandValue.
		 */
		private STRaster GetRasterFromName(String Name) throws Exception
		{
			STRaster Result = null;
			
			// Get our input layer
			STLayer TheLayer = (STLayer)GetInput(0);		
			
			// Get our enclosing parent scene
			STScene TheScene = (STScene)TheLayer.GetParent();
			
			// Get the input layer to lock
			STLayerRaster TheRasterLayer = (STLayerRaster)TheScene.LockContent(Name, 0.0F, false);
			
			if (TheRasterLayer != null)
			{
				if (TheRasterLayer != null)
				{
					Result = TheRasterLayer.GetRaster();
				}
				
				// Now that we are done we can unlock the raster layer
				TheRasterLayer.Unlock(false);				
			}
			
			return Result;
		}
		
		public void UnlockCurrentValue(EquationValue CurrentValue) throws Exception
		{
			if (CurrentValue.CurrentRaster != null)
			{
				STLayer layer = (STLayer)CurrentValue.CurrentRaster.GetParent();
			}						
		}
		
		
		/**
		 * Walks one chain recursively. It computes CurrentNode's value, combines it with
		 * PreviousValue using PreviousNode's operator, and then recurses on NextNode with the
		 * combined value. The last call of the chain returns the chain's result back up through
		 * every caller; for 8-2-1 the calls carry 8, then 6, then 5.
		 */
		private EquationValue Execute(Node PreviousNode, EquationValue PreviousValue, Node CurrentNode) throws Exception
		{
			EquationValue CurrentValue = null;
			
			try
			{
				// Only the outermost call passes a null node. The first node's operand is read up
				// front and replaced below if the node has a child chain or a function.
				if (CurrentNode == null)
				{
					CurrentNode = FirstNode;
					CurrentValue = new EquationValue();
					CurrentValue.CurrentDouble = CurrentNode.OperandValue;
					CurrentValue.CurrentRaster = GetRasterFromName(CurrentNode.OperandRasterName);
				}
				
				if (CurrentNode.ChildNode != null)
				{
					if (CurrentValue != null) // null for a later node, whose value is not read yet
					{
						UnlockCurrentValue(CurrentValue);
					}
					// A child chain is evaluated from its head with no previous value, so a group
					// or a function operand is computed on its own before this node's operator
					// applies.
					CurrentValue = Execute(null, null, CurrentNode.ChildNode);
				}
				
				// A function then takes the value of its first operand chain, and of its second
				if (CurrentNode.TheFunction != null)
				{
					CurrentValue = Function(CurrentNode.TheFunction, CurrentValue,
						(CurrentNode.SecondChildNode != null) ? Execute(null, null, CurrentNode.SecondChildNode) : null);
				}
				
				// A plain operand: the raster when its name resolves, otherwise the literal
				// OperandValue.
				if (CurrentValue == null)
				{
					CurrentValue = new EquationValue();
					CurrentValue.CurrentDouble = CurrentNode.OperandValue;
					CurrentValue.CurrentRaster = GetRasterFromName(CurrentNode.OperandRasterName);
				}
				
				// PreviousValue is the running result of the chain up to PreviousNode, so left
				// operands fold in first, e.g. for 8-2-1 the node 2 produces 6 here.
				if (PreviousNode != null)
				{
					EquationValue NewValue = Operate(PreviousValue, PreviousNode.TheOperator, CurrentValue);
					UnlockCurrentValue(CurrentValue);
					CurrentValue = NewValue;
				}
				
				// The result of the rest of the chain replaces this node's value, so the value
				// returned from the first call is the value of the whole chain.
				if (CurrentNode.NextNode != null)
				{
					EquationValue NewValue = Execute(CurrentNode, CurrentValue, CurrentNode.NextNode);
					UnlockCurrentValue(CurrentValue);
					CurrentValue = NewValue;
				}
			}
			catch (Exception e)
			{
				// Drops the partial value and rethrows the same exception, so the error reaches
				// the caller of the outermost Execute unchanged.
				if (CurrentValue != null)
				{
					UnlockCurrentValue(CurrentValue);
					CurrentValue = null;
				}
				throw e;
			}
			
			return CurrentValue;
		}		
	}

	// -----------------------------------------------------------------------------------------
	// Panel used to control all our settings
	// -----------------------------------------------------------------------------------------
	private class MySettingsPanel extends STControlPanel
	{
		/**
		 * Keypad keys are 42 px square with 5 px gaps, so the keypad columns start at NUMERIC_LEFT
		 * and sit 47 px apart: x = 300, 347, 394, 441.
		 */
		private static final int KEY_WIDTH     = 42;
		private static final int HEIGHT        = 42;
		private static final int SPACING       = 5;
				
		/**
		 * The operator and parenthesis keys form a separate three-column block from top 230, with
		 * columns 65 px apart: x = 10, 75, 140.
		 */
		private static final int THING_TOP     = 230;
		private static final int THING_LEFT    = 10;
		private static final int THING_WIDTH   = 60;
		
		private static final int NUMERIC_LEFT  = 300;
		
		private static final int FUNCTION_X     = 100;		
		private static final int FUNCTION_WIDTH = 90;
		
		private static final int INPUT_LEFT  = 210;
		private static final int INPUT_WIDTH  = 200;
		
		private static final int VERTICAL_SPACING = 40;
		
		private JComboBox  TheFunctionComboBox = null;
		private JComboBox  TheOperand1Layer    = null;
		
		private JTextArea   ThePane  = null;
		
		private STOutputControl TheOutputBox = null;
		
		private int LastTop = 0;
		
		@SuppressWarnings("unchecked")
		public void SetSettingsToUI() throws Exception
		{				
			// This local hides the field of the same name, and the layout steps through the local:
			// 10 for the input row, 50 for the editor, 190 for the function row and the top of the
			// keypad, and 425 for the output row.
			int LastTop = 10;
			
			// Setup the first operand layer combo box
			JLabel TheLabel = STGUIUtil.NewLabel(THING_LEFT, LastTop, 200, 20, "Input: ");
			add(TheLabel);
			
			TheOperand1Layer = new JComboBox();
			TheOperand1Layer.setBounds(INPUT_LEFT, LastTop, INPUT_WIDTH, 20);
			add(TheOperand1Layer);
			// SetupInputComboBox is inherited. The listener below casts its items to
			// STProcessDataComboBoxItem.
			SetupInputComboBox(0, TheOperand1Layer);
			TheOperand1Layer.setEnabled(true);
			TheOperand1Layer.setEditable(false);
			TheOperand1Layer.addActionListener(new STActionListener()
			{
				public void ActionPerformed(ActionEvent TheEvent)
				{
					STProcessDataComboBoxItem TheSelected = (STProcessDataComboBoxItem)TheOperand1Layer.getSelectedItem();
					
					STContent TheContent = TheSelected.GetContent();
					
					// Update the editor with the name of the newly selected layer
					String Text = " '" + TheContent.GetName() + "'"; 										
					ThePane.replaceSelection("");
					ThePane.insert(Text, ThePane.getCaretPosition());															
				}				
			});
			
			LastTop += VERTICAL_SPACING;
			
			int PANE_HEIGHT = 100;
			
			ThePane = STGUIUtil.NewTextArea(THING_LEFT, LastTop, 500, PANE_HEIGHT, "");
			ThePane.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
			add(ThePane);				
			
			// Leaves 40 px below the 100 px editor, so the function row starts at 50 + 140 = 190.
			LastTop += PANE_HEIGHT + 40;
										
			// Add the transform combo box
			JLabel FunctionLabel = STGUIUtil.NewLabel(THING_LEFT, LastTop, THING_WIDTH, 20, "Function:");
			add(FunctionLabel);
			
			TheFunctionComboBox = new JComboBox();
			// The combo box lists FUNCTIONS, shown by Name through toString, e.g. "power(a,b)".
			TheFunctionComboBox.setModel(new DefaultComboBoxModel(FUNCTIONS.values()));
			TheFunctionComboBox.setBounds(FUNCTION_X, LastTop, FUNCTION_WIDTH, 20);
			add(TheFunctionComboBox);
			
			TheFunctionComboBox.addActionListener(new STActionListener()
			{
				public void ActionPerformed(ActionEvent TheEvent)
				{
					FUNCTIONS TheFunction = (FUNCTIONS)TheFunctionComboBox.getSelectedItem();
					String Text = " " + TheFunction.Equation;					
					
					ThePane.replaceSelection("");
					ThePane.insert(Text, ThePane.getCaretPosition());
					// setText then replaces the whole pane with the template, e.g. " power(,)", so
					// after this listener the pane holds only the chosen function.
					ThePane.setText(Text);
				}				
			});			
			
			// Create our numeric pad
			MyButton TheButton = null;
			
			// The keypad's top row shares the function row's top of 190, and its rows step by 47:
			// 190, 237, 284, 331, 378.
			int MyTop = LastTop;
			
			TheButton = new MyButton(NUMERIC_LEFT, MyTop, KEY_WIDTH, HEIGHT, "C", ThePane);
			add(TheButton);			

			TheButton = new MyButton(NUMERIC_LEFT + KEY_WIDTH + SPACING, MyTop, KEY_WIDTH, HEIGHT, "/", ThePane);
			add(TheButton);
			
			TheButton = new MyButton(NUMERIC_LEFT + 2*(KEY_WIDTH + SPACING), MyTop, KEY_WIDTH, HEIGHT, "*", ThePane);
			add(TheButton);
			
			TheButton = new MyButton(NUMERIC_LEFT + 3*(KEY_WIDTH + SPACING), MyTop, KEY_WIDTH, HEIGHT, "-", ThePane);
			add(TheButton);
			
			MyTop += (HEIGHT + SPACING);
			
			TheButton = new MyButton(NUMERIC_LEFT, MyTop, KEY_WIDTH, HEIGHT, "7", ThePane);
			add(TheButton);			

			TheButton = new MyButton(NUMERIC_LEFT + KEY_WIDTH + SPACING, MyTop, KEY_WIDTH, HEIGHT, "8", ThePane);
			add(TheButton);
			
			TheButton = new MyButton(NUMERIC_LEFT + 2*(KEY_WIDTH + SPACING), MyTop, KEY_WIDTH, HEIGHT, "9", ThePane);
			add(TheButton);
			
			// '+' is 2*42+5 = 89 px tall and spans the 7-8-9 and 4-5-6 rows. '=' below does the
			// same for the 1-2-3 and 0 rows.
			TheButton = new MyButton(NUMERIC_LEFT + 3*(KEY_WIDTH + SPACING), (MyTop), KEY_WIDTH, 2*HEIGHT + SPACING, "+", ThePane);
			add(TheButton);
			
			MyTop += (HEIGHT + SPACING);
			
			TheButton = new MyButton(NUMERIC_LEFT, MyTop, KEY_WIDTH, HEIGHT, "4", ThePane);
			add(TheButton);			

			TheButton = new MyButton(NUMERIC_LEFT + KEY_WIDTH + SPACING, MyTop, KEY_WIDTH, HEIGHT, "5", ThePane);
			add(TheButton);
			
			TheButton = new MyButton(NUMERIC_LEFT + 2*(KEY_WIDTH + SPACING), MyTop, KEY_WIDTH, HEIGHT, "6", ThePane);
			add(TheButton);
			
			MyTop += (HEIGHT + SPACING);
			
			TheButton = new MyButton(NUMERIC_LEFT, MyTop, KEY_WIDTH, HEIGHT, "1", ThePane);
			add(TheButton);			

			TheButton = new MyButton(NUMERIC_LEFT + KEY_WIDTH + SPACING, MyTop, KEY_WIDTH, HEIGHT, "2", ThePane);
			add(TheButton);
			
			TheButton = new MyButton(NUMERIC_LEFT + 2*(KEY_WIDTH + SPACING), MyTop, KEY_WIDTH, HEIGHT, "3", ThePane);
			add(TheButton);
			
			JButton TheEqualsButton = STGUIUtil.NewButton(NUMERIC_LEFT + 3*(KEY_WIDTH + SPACING), MyTop, KEY_WIDTH, 2*HEIGHT + SPACING, "=");
			add(TheEqualsButton);
			// Evaluates the pane text at once, outside Process. A raster result goes into a new
			// layer inserted at the start of the input layer's scene, and a scalar result goes to
			// TheResult and the output box. Errors are reported through STReport.Error instead of
			// leaving the listener.
			TheEqualsButton.addActionListener(new STActionListener()
			{
				public void ActionPerformed(ActionEvent TheEvent)
				{					
					try
					{
						SetEquation(ThePane.getText());
						EquationValue TheValue = Execute();
						// Cleared first, so a raster result leaves GetResult null instead of a
						// stale number.
						TheResult = null;
						if (TheValue.CurrentRaster != null)
						{
							// Create a layer for the result
							STLayerRaster TheLayer = new STLayerRaster();
							
							// Assign the resulting raster to the new layer
							TheLayer.SetRaster(TheValue.CurrentRaster);
							
							// Now get our input content
							STContent TheInput = GetInput(0);
							
							// Get the host scene from the content
							STScene TheHost = (STScene)TheInput.GetParent();
							
							// Insert the new content
							TheHost.InsertContentAtStart(TheLayer);
						}
						else
						{
							TheResult = Double.toString(TheValue.CurrentDouble);
						}
						TheOutputBox.SetText(GetResult());						
					}
					catch (Exception e)
					{
						STReport.Error(e);
					}
				}				
			});			
			
			MyTop += (HEIGHT + SPACING);
			
			// '0' is two keys wide (89 px), so '.' sits in the third column.
			TheButton = new MyButton(NUMERIC_LEFT, MyTop, 2*KEY_WIDTH + SPACING, HEIGHT, "0", ThePane);
			add(TheButton);			
			
			TheButton = new MyButton(NUMERIC_LEFT + 2*(KEY_WIDTH + SPACING), MyTop, KEY_WIDTH, HEIGHT, ".", ThePane);
			add(TheButton);
			
			// The operator block starts again at THING_TOP, with rows 47 px apart: 230, 277, 324,
			// 371. Its last row ends at 413.
			MyTop = THING_TOP;
			
			TheButton = new MyButton(THING_LEFT, MyTop, THING_WIDTH, 42, "AND", ThePane);
			add(TheButton);

			TheButton = new MyButton(THING_LEFT + (THING_WIDTH+SPACING), MyTop, THING_WIDTH, 42, "<", ThePane);
			add(TheButton);

			TheButton = new MyButton(THING_LEFT + 2*(THING_WIDTH+SPACING), MyTop, THING_WIDTH, 42, "==", ThePane);
			add(TheButton);
			
			MyTop += 47;

			TheButton = new MyButton(THING_LEFT, MyTop, THING_WIDTH, 42, "OR", ThePane);
			add(TheButton);

			TheButton = new MyButton(THING_LEFT + (THING_WIDTH+SPACING), MyTop, THING_WIDTH, 42, ">", ThePane);
			add(TheButton);

			TheButton = new MyButton(THING_LEFT + 2*(THING_WIDTH+SPACING), MyTop, THING_WIDTH, 42, "<>", ThePane);
			add(TheButton);
			
			MyTop += 47;

			TheButton = new MyButton(THING_LEFT, MyTop, THING_WIDTH, 42, "NOT", ThePane);
			add(TheButton);

			TheButton = new MyButton(THING_LEFT + (THING_WIDTH+SPACING), MyTop, THING_WIDTH, 42, "<=", ThePane);
			add(TheButton);

			TheButton = new MyButton(THING_LEFT + 2*(THING_WIDTH+SPACING), MyTop, THING_WIDTH, 42, "(", ThePane);
			add(TheButton);

			MyTop += 47;
			
			TheButton = new MyButton(THING_LEFT, MyTop, THING_WIDTH, 42, "OR", ThePane);
			add(TheButton);

			TheButton = new MyButton(THING_LEFT + (THING_WIDTH+SPACING), MyTop, THING_WIDTH, 42, ">=", ThePane);
			add(TheButton);

			TheButton = new MyButton(THING_LEFT + 2*(THING_WIDTH+SPACING), MyTop, THING_WIDTH, 42, ")", ThePane);
			add(TheButton);
			
			// 190 + 235 = 425 puts the output row just below the keypad's last row, which ends at
			// 378 + 42 = 420. The label sits 6 px lower to line up with the box.
			LastTop += 235;
			
			// Create the output box
			TheLabel = STGUIUtil.NewLabel(THING_LEFT, LastTop + 6, 100, 20, "Output: ");
			add(TheLabel);
			
			TheOutputBox = new STOutputControl(this, "", 0);
			TheOutputBox.setBounds(new Rectangle(120, LastTop, 400, 40));
			add(TheOutputBox);
			
			GetParentSettingsDialog().UpdateBounds();
		}
		
		public void GetSettingsFromUI() throws Exception
		{
			// Hands the output box to the inherited SetOutput as the control for output 0.
			SetOutput(0, TheOutputBox);
		}			
	}	
	
	// -----------------------------------------------------------------------------------------
	// Be a good boy and dealloate this thing
	// -----------------------------------------------------------------------------------------
	public void Deallocate() throws Exception
	{
		// Only drops the panel reference; after this, Process falls back to TheEquation.
		TheSettingsPanel = null;
	}
	
	// -----------------------------------------------------------------------------------------
	// Evaluates the current equation
	// -----------------------------------------------------------------------------------------
	private EquationValue Execute() throws Exception
	{
		// Parses TheEquation into a new Evaluator and evaluates it from FirstNode. An empty
		// equation throws in HasFunction, and a null one throws in Parse.
		Evaluator TheEvaluator = new Evaluator();
		TheEvaluator.Parse(TheEquation);
		EquationValue TheValue = TheEvaluator.Execute(null, null, null);		
		// A lone layer name gives that layer's own raster, so the result is a copy of it
		if ((TheValue.CurrentRaster != null) && (TheValue.CurrentRaster.GetParent() != null))
		{
			TheValue.CurrentRaster = new STRaster(TheValue.CurrentRaster, true, true);
		}
		return TheValue;
	}
	
	// -----------------------------------------------------------------------------------------
	// Indicates that we are in beta release
	// -----------------------------------------------------------------------------------------
	public STBase.PHASE GetPhase()
	{
		return STBase.PHASE.BETA;
	}
	
	// -----------------------------------------------------------------------------------------
	// Add our settings panels
	// -----------------------------------------------------------------------------------------
	public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
	{
		super.AddSettingsPanels(TheDialog);
		
		TheSettingsPanel = new MySettingsPanel();
		
		// Add our control panel
		TheDialog.AddTabPanel("Settings", TheSettingsPanel, true);		
	}
	
	// -----------------------------------------------------------------------------------------
	// Return the menu item name for showing this dialog
	// -----------------------------------------------------------------------------------------
	public String GetMenuItemText()
	{		
		return "Calculate...";
	}

	// -----------------------------------------------------------------------------------------
	// Return the number of transform inputs
	// -----------------------------------------------------------------------------------------
	@Override
	public int GetNumInputs()
	{
		// One input is required and up to ten are accepted. Only input 0 is read here, to find the
		// scene in which layer names are looked up.
		return 1;
	}
	
	// -----------------------------------------------------------------------------------------
	// Return the maximum number of transform inputs
	// -----------------------------------------------------------------------------------------
	@Override
	public int GetMaxInputs()
	{
		return 10;
	}
	
	// -----------------------------------------------------------------------------------------
	// Return the number of transform outputs
	// -----------------------------------------------------------------------------------------
	public int GetNumOutputs() 
	{
		return 1;
	}			
	
	// -----------------------------------------------------------------------------------------
	// Gets the default output layer name
	// -----------------------------------------------------------------------------------------
	public String GetDefaultOutputName(int Index) throws Exception
	{
		String Result;
		
		// The same default name is used for every output index.
		Result = "Calculated";
		
		return Result;
	}
	
	// -----------------------------------------------------------------------------------------
	// Process the current transform
	// -----------------------------------------------------------------------------------------
	public void Process() throws Exception
	{
        // Takes the equation from the editor pane while the panel exists, else from TheEquation,
        // and stores a raster result as output 0's raster; a scalar result is not stored here.
        // EndProgress runs in finally, so progress ends on failure too, and the catch rethrows the
        // exception unchanged.
        StartProgress("Computing the new raster", "");				
		try
		{
			if (TheSettingsPanel != null)
			{
				TheEquation = TheSettingsPanel.ThePane.getText();	
			}
			
			EquationValue TheValue = Execute();
			if (TheValue.CurrentRaster != null)
			{
				// Output 0 is cast to a raster layer; any other kind of layer makes the cast
				// throw.
				STLayerRaster TheOutputLayer = (STLayerRaster)GetOutput(0);
				TheOutputLayer.SetRaster(TheValue.CurrentRaster);
			}
		}
		catch (Exception e)
		{			
			throw e;
		}
		finally
		{			
			// Stop the progress bar
			EndProgress();
		}		
	}
	
	// -----------------------------------------------------------------------------------------
	// Returns the transform type
	// -----------------------------------------------------------------------------------------
	public STTransform.TYPE GetTransformType()
	{
		return STTransform.TYPE.GENERAL;
	}
	
	// -----------------------------------------------------------------------------------------
	// Defaullt constructor
	// -----------------------------------------------------------------------------------------
	public STCalculatorManager2() throws Exception
	{
		// "Calculation" becomes this transform's name.
		SetName("Calculation");
	}
	
	// -----------------------------------------------------------------------------------------
	// Sets the new equation to perform
	// -----------------------------------------------------------------------------------------
	public void SetEquation(String NewEquation)
	{
		// Takes effect at the next Execute. While the panel exists, Process overwrites it with the
		// pane text.
		TheEquation = NewEquation;
	}
	
	// -----------------------------------------------------------------------------------------
	// Gets the current result
	// -----------------------------------------------------------------------------------------
	public String GetResult()
	{
		// Null until the '=' key produces a scalar, and null again after the '=' key produces a
		// raster.
		return TheResult;
	}
	
}
