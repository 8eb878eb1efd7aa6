package com.ZalviVik.RasterTransform;

import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STScriptingClass;
import com.ZalviVik.Base.STScriptingFunction;
import com.ZalviVik.File.STFileManager;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Raster.STTransformRasterCombiner;
import com.ZalviVik.Scene.STLayerRaster;

@STScriptingClass
public class STCalculator extends STTransformRasterCombiner {

	/**
	 * The names listed here select the per-cell operation. Some entries, such as NONE and NOT,
	 * have no static wrapper in this class.
	 */
	public enum FUNCTION{NONE,ABSOLUTE_VALUE,ADD,DIVIDE,MULTIPLY,SUBTRACT,POWER,
		EQUAL,NOT_EQUAL,GREATER_THAN,LESS_THAN,GREATER_THAN_OR_EQUAL,LESS_THAN_OR_EQUAL,
		E,PI,SET_TO_VALUE,CEILING,FLOOR,ROUND,MIN,MAX,EXPONENTIAL,NATURAL_LOG,ARC_COSINE,
		ARC_SINE,ARC_TANGENT,COSINE,SINE,TANGENT,AND,NOT,OR,XOR
	};

	@STScriptingFunction(ReturnName="TheResult",Parameters="TheInput1,Value")
	public static STRaster Subtract(STRaster TheInput1,double Value) throws Exception {
		return Compute(TheInput1,FUNCTION.SUBTRACT,Value);
	}
	@STScriptingFunction(ReturnName="TheResult",Parameters="Value,TheInput1")
	public static STRaster Subtract(double Value,STRaster TheInput1) throws Exception {
		return Compute(Value,FUNCTION.SUBTRACT,TheInput1);
	}

	@STScriptingFunction(ReturnName="TheResult",Parameters="Value,TheInput1")
	public static STRaster Divide(double Value,STRaster TheInput1) throws Exception {
		return Compute(Value,FUNCTION.DIVIDE,TheInput1);
	}

	@STScriptingFunction(ReturnName="TheResult",Parameters="TheInput1,Value")
	public static STRaster Divide(STRaster TheInput1,double Value) throws Exception {
		return Compute(TheInput1,FUNCTION.DIVIDE,Value);
	}

	@STScriptingFunction(ReturnName="TheResult",Parameters="Value,TheInput1")
	public static STRaster Multiply(double Value,STRaster TheInput1) throws Exception {
		// The operands are swapped before the call, which leaves the result unchanged because
		// multiplication is commutative.
		return Compute(TheInput1,FUNCTION.MULTIPLY,Value);
	}

	@STScriptingFunction(ReturnName="TheResult",Parameters="TheInput1,Value")
	public static STRaster Multiply(STRaster TheInput1,double Value) throws Exception {
		return Compute(TheInput1,FUNCTION.MULTIPLY,Value);
	}
	@STScriptingFunction(ReturnName="TheResult",Parameters="TheInput1,Value")
	public static STRaster Power(STRaster TheInput1,double Value) throws Exception {
		return Compute(TheInput1,FUNCTION.POWER,Value);
	}
	@STScriptingFunction(ReturnName="TheResult",Parameters="TheInput1,Value")
	public static STRaster Power(double Value,STRaster TheInput1) throws Exception {
		return Compute(Value,FUNCTION.POWER,TheInput1);
	}
	@STScriptingFunction(ReturnName="TheResult",Parameters="TheInput1,Value")
	public static STRaster Equal(STRaster TheInput1,double Value) throws Exception {
		return Compute(TheInput1,FUNCTION.EQUAL,Value);
	}
	@STScriptingFunction(ReturnName="TheResult",Parameters="Value,TheInput1")
	public static STRaster Equal(double Value,STRaster TheInput1) throws Exception {
		// Swapping is fine here because equality gives the same result from either side.
		return Compute(TheInput1,FUNCTION.EQUAL,Value);
	}
	@STScriptingFunction(ReturnName="TheResult",Parameters="TheInput1,Value")
	public static STRaster NotEqual(STRaster TheInput1,double Value) throws Exception {
		return Compute(TheInput1,FUNCTION.NOT_EQUAL,Value);
	}
	@STScriptingFunction(ReturnName="TheResult",Parameters="Value,TheInput1")
	public static STRaster NotEqual(double Value,STRaster TheInput1) throws Exception {
		// As with Equal, inequality does not depend on operand order, so the swap has no effect on
		// the result.
		return Compute(TheInput1,FUNCTION.NOT_EQUAL,Value);
	}

	@STScriptingFunction(ReturnName="TheResult",Parameters="TheInput1,Value")
	public static STRaster GreaterThan(STRaster TheInput1,double Value) throws Exception {
		return Compute(TheInput1,FUNCTION.GREATER_THAN,Value);
	}

	@STScriptingFunction(ReturnName="TheResult",Parameters="Value,TheInput1")
	public static STRaster GreaterThan(double Value,STRaster TheInput1) throws Exception {
		// The constant stays on the left, so each cell is true where Value is greater than the
		// cell.
		return Compute(Value,FUNCTION.GREATER_THAN,TheInput1);
	}

	@STScriptingFunction(ReturnName="TheResult",Parameters="TheInput1,Value")
	public static STRaster LessThan(STRaster TheInput1,double Value) throws Exception {
		return Compute(TheInput1,FUNCTION.LESS_THAN,Value);
	}

	@STScriptingFunction(ReturnName="TheResult",Parameters="Value,TheInput1")
	public static STRaster LessThan(double Value,STRaster TheInput1) throws Exception {
		return Compute(Value,FUNCTION.LESS_THAN,TheInput1);
	}

	@STScriptingFunction(ReturnName="TheResult",Parameters="TheInput1,Value")
	public static STRaster GreaterThanOrEqual(STRaster TheInput1,double Value) throws Exception {
		return Compute(TheInput1,FUNCTION.GREATER_THAN_OR_EQUAL,Value);
	}

	@STScriptingFunction(ReturnName="TheResult",Parameters="Value,TheInput1")
	public static STRaster GreaterThanOrEqual(double Value,STRaster TheInput1) throws Exception {
		return Compute(Value,FUNCTION.GREATER_THAN_OR_EQUAL,TheInput1);
	}

	@STScriptingFunction(ReturnName="TheResult",Parameters="TheInput1,Value")
	public static STRaster LessThanOrEqual(STRaster TheInput1,double Value) throws Exception {
		return Compute(TheInput1,FUNCTION.LESS_THAN_OR_EQUAL,Value);
	}

	@STScriptingFunction(ReturnName="TheResult",Parameters="Value,TheInput1")
	public static STRaster LessThanOrEqual(double Value,STRaster TheInput1) throws Exception {
		return Compute(Value,FUNCTION.LESS_THAN_OR_EQUAL,TheInput1);
	}

	@STScriptingFunction(ReturnName="TheResult",Parameters="TheInput1,Value")
	public static STRaster And(STRaster TheInput1,double Value) throws Exception {
		return Compute(TheInput1,FUNCTION.AND,Value);
	}

	@STScriptingFunction(ReturnName="TheResult",Parameters="TheInput1,Value")
	public static STRaster Or(STRaster TheInput1,double Value) throws Exception {
		return Compute(TheInput1,FUNCTION.OR,Value);
	}

	@STScriptingFunction(ReturnName="TheResult",Parameters="TheInput1,Value")
	public static STRaster Xor(STRaster TheInput1,double Value) throws Exception {
		return Compute(TheInput1,FUNCTION.XOR,Value);
	}

	@STScriptingFunction(ReturnName="TheResult",Parameters="TheInput1")
	public static STRaster E(STRaster TheInput1) throws Exception {
		// E takes only the raster here, so 0 fills the scalar slot.
		return Compute(TheInput1,FUNCTION.E,0);
	}

	@STScriptingFunction(ReturnName="TheResult",Parameters="TheInput1")
	public static STRaster PI(STRaster TheInput1) throws Exception {
		// PI takes only the raster here, so 0 fills the scalar slot.
		return Compute(TheInput1,FUNCTION.PI,0);
	}

	@STScriptingFunction(ReturnName="TheResult",Parameters="TheInput1,Value")
	public static STRaster SetToValue(STRaster TheInput1,double Value) throws Exception {
		return Compute(TheInput1,FUNCTION.SET_TO_VALUE,Value);
	}

	@STScriptingFunction(ReturnName="TheResult",Parameters="TheInput1")
	public static STRaster Ceiling(STRaster TheInput1) throws Exception {
		// Ceiling, Floor, Round and the transcendental wrappers below all pass 0 as a filler for
		// the scalar they do not take.
		return Compute(TheInput1,FUNCTION.CEILING,0);
	}

	@STScriptingFunction(ReturnName="TheResult",Parameters="TheInput1")
	public static STRaster Floor(STRaster TheInput1) throws Exception {
		return Compute(TheInput1,FUNCTION.FLOOR,0);
	}

	@STScriptingFunction(ReturnName="TheResult",Parameters="TheInput1")
	public static STRaster Round(STRaster TheInput1) throws Exception {
		return Compute(TheInput1,FUNCTION.ROUND,0);
	}

	@STScriptingFunction(ReturnName="TheResult",Parameters="TheInput1")
	public static STRaster Exp(STRaster TheInput1) throws Exception {
		return Compute(TheInput1,FUNCTION.EXPONENTIAL,0);
	}

	@STScriptingFunction(ReturnName="TheResult",Parameters="TheInput1")
	public static STRaster Log(STRaster TheInput1) throws Exception {
		return Compute(TheInput1,FUNCTION.NATURAL_LOG,0);
	}

	@STScriptingFunction(ReturnName="TheResult",Parameters="TheInput1,Value")
	public static STRaster Min(STRaster TheInput1,double Value) throws Exception {
		return Compute(TheInput1,FUNCTION.MIN,Value);
	}

	@STScriptingFunction(ReturnName="TheResult",Parameters="TheInput1,Value")
	public static STRaster Min(double Value,STRaster TheInput1) throws Exception {
		// Minimum is symmetric, so the constant can always be passed as the scalar value.
		return Compute(TheInput1,FUNCTION.MIN,Value);
	}

	@STScriptingFunction(ReturnName="TheResult",Parameters="Value,TheInput1")
	public static STRaster Max(STRaster TheInput1,double Value) throws Exception {
		return Compute(TheInput1,FUNCTION.MAX,Value);
	}

	@STScriptingFunction(ReturnName="TheResult",Parameters="Value,TheInput1")
	public static STRaster Max(double Value,STRaster TheInput1) throws Exception {
		// Maximum is symmetric, so the constant can always be passed as the scalar value.
		return Compute(TheInput1,FUNCTION.MAX,Value);
	}
	@STScriptingFunction(ReturnName="TheResult",Parameters="TheInput1")
	public static STRaster ArcCos(STRaster TheInput1) throws Exception {
		return Compute(TheInput1,FUNCTION.ARC_COSINE,0);
	}

	@STScriptingFunction(ReturnName="TheResult",Parameters="TheInput1")
	public static STRaster ArcSin(STRaster TheInput1) throws Exception {
		return Compute(TheInput1,FUNCTION.ARC_SINE,0);
	}

	@STScriptingFunction(ReturnName="TheResult",Parameters="TheInput1")
	public static STRaster ArcTan(STRaster TheInput1) throws Exception {
		return Compute(TheInput1,FUNCTION.ARC_TANGENT,0);
	}
	@STScriptingFunction(ReturnName="TheResult",Parameters="TheInput1")
	public static STRaster Cos(STRaster TheInput1) throws Exception {
		return Compute(TheInput1,FUNCTION.COSINE,0);
	}

	@STScriptingFunction(ReturnName="TheResult",Parameters="TheInput1")
	public static STRaster Sin(STRaster TheInput1) throws Exception {
		return Compute(TheInput1,FUNCTION.SINE,0);
	}

	@STScriptingFunction(ReturnName="TheResult",Parameters="TheInput1")
	public static STRaster Tan(STRaster TheInput1) throws Exception {
		return Compute(TheInput1,FUNCTION.TANGENT,0);
	}

	/**
	 * The caller supplies TheOutput, and the result is written into it instead of being returned.
	 * The single constant is passed through SetValue rather than through a second input.
	 */
	public static void Compute(STRaster TheInput1,FUNCTION TheFunction,double Value,STRaster TheOutput) throws Exception {
		STCalculator TheProcess=new STCalculator();
		TheProcess.SetInput(0,TheInput1);
		TheProcess.SetOutput(0,TheOutput);
		TheProcess.SetValue(Value);
		TheProcess.SetFunction(TheFunction);
		// The progress dialog is turned off only for the raster-and-constant form. The two-raster
		// form below leaves the default setting.
		TheProcess.SetProgressDialogEnabled(false);
		TheProcess.Process();
	}


	/**
	 * Both rasters are set as inputs 0 and 1, so their order matters for operations that are not
	 * commutative.
	 */
	public static void Compute(STRaster TheInput1,FUNCTION TheFunction,STRaster TheInput2,STRaster TheOutput)throws Exception {
		STCalculator TheProcess=new STCalculator();
		TheProcess.SetInput(0,TheInput1);
		TheProcess.SetInput(1,TheInput2);
		TheProcess.SetOutput(0,TheOutput);
		TheProcess.SetFunction(TheFunction);
		TheProcess.Process();
	}

	/**
	 * This is an overloaded method...one of the operands must be a raster.  Thus, you may use any combination of rasterlayers,
	 * rasters, strings pointing to rasters, and numbers.  The output will be returned as a raster
	 * from the method.
	 * 
	 * @param Input1		The first operand in the expression
	 * @param TheFunction	The operator for the expression
	 * @param Input2		The second operand for the expression
	 * @return				The output to the calculation
	 * @throws Exception
	 */
	public static STRaster Compute(Object Input1,FUNCTION TheFunction, Object Input2) throws Exception {
		STRaster Input1Raster=null;
		STRaster Input2Raster=null;
		STRaster OutputRaster=null;
		// Both operand branches write to this one Value. When both operands are numbers the second
		// one overwrites the first, but the check below then rejects that call anyway.
		double Value=0;

		// A String is always treated as a file path and loaded into a new raster, never parsed as
		// a number. So "12" passed as a String is opened as a file, while Integer 12 becomes a
		// constant.
		if(Input1 instanceof String) {
			Input1Raster=new STRaster();
			STFileManager.LoadFromFile((String)Input1,Input1Raster);
		} else if(Input1 instanceof STLayerRaster) {
			STLayerRaster TheLayer=(STLayerRaster)Input1;
			Input1Raster=TheLayer.GetRaster();
		} else if(Input1 instanceof STRaster) {
			Input1Raster=(STRaster)Input1;
		} else {
			// Any other non-raster operand is turned into a constant through toString and
			// Double.parseDouble. Text that is not numeric throws NumberFormatException, and a
			// null operand throws NullPointerException here.
			String Temp=Input1.toString();
			Value=Double.parseDouble(Temp);
		}

		if(Input2 instanceof String) {
			Input2Raster=new STRaster();
			STFileManager.LoadFromFile((String)Input2,Input2Raster);
		} else if(Input2 instanceof STLayerRaster) {
			STLayerRaster TheLayer=(STLayerRaster)Input2;
			Input2Raster=TheLayer.GetRaster();
		} else if(Input2 instanceof STRaster) {
			Input2Raster=(STRaster)Input2;
		} else {
			String Temp=Input2.toString();
			Value=Double.parseDouble(Temp);
		}
		// At least one operand must resolve to a raster, because a calculation between two
		// constants has no grid to write into.
		if(Input1Raster==null&&Input2Raster==null) {
			throw new Exception("Sorry, one of the operands to the calculator must be a raster");
		}
		// The raster and the constant keep their original sides, so SUBTRACT, DIVIDE, POWER and
		// the ordered comparisons give raster-op-value or value-op-raster depending on which
		// argument was numeric.
		if(Input1Raster!=null&&Input2Raster==null) {
			OutputRaster=Compute(Input1Raster,TheFunction,Value);
		} else if(Input1Raster==null&&Input2Raster!=null) {
			OutputRaster=Compute(Value,TheFunction,Input2Raster);
		} else {
			// Only when both operands are rasters does this take the two-input path, which
			// combines the rasters with each other.
			OutputRaster=Compute(Input1Raster,TheFunction,Input2Raster);
		}
		return(OutputRaster);
	}

	/**
	 * Runs the Object form of Compute and then writes its resulting raster to OutPath.
	 */
	public static void Compute(Object Input1,FUNCTION TheFunction, Object Input2,String OutPath) throws Exception {
		STRaster TheRaster=Compute(Input1,TheFunction,Input2);
		STFileManager.SaveToFile(OutPath,TheRaster);
	}

	/**
	 * Calls Compute once for each kind of operand pair: raster, path, layer, and number with
	 * layer. Any failure is reported, and the program then exits explicitly.
	 */
	public static void main(String args[]) {

		try {
			Compute(new STRaster(),FUNCTION.ADD,new STRaster(),"");
			Compute("",FUNCTION.ADD,"","");
			Compute(new STLayerRaster(),FUNCTION.ADD,new STLayerRaster(),"");
			Compute(Integer.valueOf(12),FUNCTION.ADD,new STLayerRaster(),"");
		} catch(Exception e) {
			STReport.Error(e);
		}
		// Exits explicitly so the process ends even if windows or other threads are still open.
		System.exit(0);

	}

}
