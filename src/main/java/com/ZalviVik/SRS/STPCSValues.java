package com.ZalviVik.SRS;

import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.EPSG.STEPSG_Method;
import com.ZalviVik.EPSG.STEPSG_Method_Defs;
import com.ZalviVik.EPSG.STEPSG_PCS;
import com.ZalviVik.EPSG.STEPSG_PCS_Defs;
import com.ZalviVik.EPSG.STEPSG_Parameter;
import com.ZalviVik.EPSG.STEPSG_Parameter_Defs;
import com.ZalviVik.EPSG.STEPSG_UnitOfMeasure_Defs;
import com.ZalviVik.Utility.STEPSGUtil;
import com.ZalviVik.Utility.STStringUtil;

/**
 * A projected coordinate system held as plain values: its name, the name of its projection
 * method, the method's parameters and the linear units. The values are either set one by one
 * (from a .prj file or the projection explorer) or filled from an EPSG code.
 */
public class STPCSValues extends STProjectionSystem
	{
	private String PCSName= null;
	private String ProjectionMethodName= null;
	private STProjectionParameter[] TheParameters= null;
	private int NumParameters= 0;
	private int PCSEPSGCode= 0;

	public STPCSValues()
		{
		super();
		}

	public String toString()
		{
		String Temp= "";
		if (PCSName != null) Temp= PCSName;
		else if (ProjectionMethodName != null) Temp= ProjectionMethodName;
		return Temp;
		}

	/**
	 * Equal when the names, the method, the units and every parameter are the same.
	 */
	public boolean equals(Object TheTarget)
		{
		boolean Result= false;
		if (this == TheTarget) Result= true;
		else if (TheTarget instanceof STPCSValues)
			{
			STPCSValues TheValues= (STPCSValues)TheTarget;
			Result= STStringUtil.StringsMatch(PCSName,TheValues.PCSName)
				&& STStringUtil.StringsMatch(ProjectionMethodName,TheValues.ProjectionMethodName);
			try
				{
				// Units match when they are the same reference or are equal by equals. An
				// exception from either getter makes the values unequal.
				if (Result && GetLinearUnits() != TheValues.GetLinearUnits())
					{
					// This is reached only when the two references differ, so null units on this
					// side never match units on the other.
					if (GetLinearUnits() == null || !GetLinearUnits().equals(TheValues.GetLinearUnits())) Result= false;
					}
				}
			catch (Exception e)
				{
				Result= false;
				}
			// Parameters are compared by position, so the same set in another order is not equal.
			// Equivalent does not depend on order.
			if (Result && NumParameters != TheValues.NumParameters) Result= false;
			for (int i= 0; Result && i < NumParameters; i++)
				{
				if (!TheParameters[i].equals(TheValues.TheParameters[i])) Result= false;
				}
			}
		return Result;
		}

	/**
	 * Compares the method and the numeric parameter values within a small tolerance, ignoring the
	 * names and the order of the parameters.
	 */
	public boolean Equivalent(Object TheTarget)
		{
		boolean Result= false;
		if (this == TheTarget) Result= true;
		else if (TheTarget instanceof STPCSValues)
			{
			STPCSValues TheValues= (STPCSValues)TheTarget;
			Result= true;
			// Two null method names match, but a null name never matches a non-null one. Non-null
			// names are compared ignoring case.
			if (ProjectionMethodName == null || TheValues.ProjectionMethodName == null)
				{
				if (ProjectionMethodName != TheValues.ProjectionMethodName) Result= false;
				}
			else if (!ProjectionMethodName.equalsIgnoreCase(TheValues.ProjectionMethodName)) Result= false;

			if (Result && NumParameters != TheValues.NumParameters) Result= false;
			for (int i= 0; Result && i < NumParameters; i++)
				{
				// Each parameter here is looked up by type in the other object, so order does not
				// matter. When a type appears more than once, only its first entry is read on
				// either side.
				STProjectionParameter.PARAMETER TheType= TheParameters[i].GetParameterType();
				// The tolerance is absolute: 500000.0 and 500000.0000005 are equivalent, while
				// 0.9996 and 0.9997 are not. A stored value that is not a number throws
				// NumberFormatException.
				if (!TheValues.HasParameter(TheType)) Result= false;
				else if (Math.abs(GetParameterAsDouble(TheType) - TheValues.GetParameterAsDouble(TheType)) > 0.000001) Result= false;
				}
			}
		return Result;
		}

	public void WriteProperties(STJSONWriter TheWriter) throws Exception
		{
		super.WriteProperties(TheWriter);
		TheWriter.OpenObject("STPCSValues");
		TheWriter.Write("PCSName",PCSName);
		TheWriter.Write("ProjectionMethodName",ProjectionMethodName);
		TheWriter.Write("PCSEPSGCode",PCSEPSGCode);
		// Types and values are written as two parallel arrays of the same length. Entry i of one
		// belongs with entry i of the other.
		String[] Types= new String[NumParameters];
		String[] Values= new String[NumParameters];
		for (int i= 0; i < NumParameters; i++)
			{
			// A null type is written as an empty string, which ReadProperties reads back as null.
			Types[i]= TheParameters[i].GetParameterType() == null ? "" : TheParameters[i].GetParameterType().name();
			Values[i]= TheParameters[i].GetStringValue();
			}
		TheWriter.Write("ParameterTypes",Types);
		TheWriter.Write("ParameterValues",Values);
		TheWriter.CloseObject();
		}

	public void ReadProperties(STJSONReaderNode ParentNode) throws Exception
		{
		super.ReadProperties(ParentNode);
		STJSONReaderNode MyNode= ParentNode.GetChildNode("STPCSValues");
		if (MyNode != null)
			{
			// Each key that is absent keeps the current value.
			PCSName= MyNode.Get("PCSName",PCSName);
			ProjectionMethodName= MyNode.Get("ProjectionMethodName",ProjectionMethodName);
			PCSEPSGCode= MyNode.Get("PCSEPSGCode",PCSEPSGCode);
			String[] Types= MyNode.Get("ParameterTypes",new String[0]);
			String[] Values= MyNode.Get("ParameterValues",new String[0]);
			// Pairs are read only up to the shorter of the two arrays, so the array can end up
			// longer than NumParameters.
			TheParameters= new STProjectionParameter[Types.length];
			NumParameters= 0;
			for (int i= 0; i < Types.length && i < Values.length; i++)
				{
				STProjectionParameter.PARAMETER TheType= null;
				// Enum.valueOf throws IllegalArgumentException for a name that is not a PARAMETER
				// constant.
				if (Types[i].length() > 0) TheType= STProjectionParameter.PARAMETER.valueOf(Types[i]);
				TheParameters[NumParameters++]= new STProjectionParameter(TheType,Values[i]);
				}
			}
		}

	public void GetProperties(STProperties TheSettings) throws Exception
		{
		}

	public void SetProperties(STProperties TheSettings) throws Exception
		{
		}

	/**
	 * The values are their own PCS values.
	 */
	public STPCSValues GetPCSValues() throws Exception
		{
		return this;
		}

	/**
	 * The EPSG code these values were filled from, or 0 when they were set by hand.
	 */
	public int GetPCSEPSGCode() throws Exception
		{
		return PCSEPSGCode;
		}

	public void Reset()
		{
		super.Reset();
		PCSName= null;
		ProjectionMethodName= null;
		NumParameters= 0;
		PCSEPSGCode= 0;
		// The array keeps its length with every slot cleared, so later adds reuse it.
		if (TheParameters != null)
			{
			for (int i= 0; i < TheParameters.length; i++) TheParameters[i]= null;
			}
		}

	public void SetPCSName(String New)
		{
		PCSName= New;
		}

	public String GetPCSName()
		{
		return PCSName;
		}

	public void SetProjectionMethodName(String New)
		{
		ProjectionMethodName= New;
		}

	public String GetProjectionMethodName()
		{
		return ProjectionMethodName;
		}

	public void SetLinearUnits(STLinearUnit New)
		{
		super.SetLinearUnits(New);
		}

	/**
	 * Makes room for up to Max parameters; the ones already set are kept.
	 */
	public void SetMaxParameters(int Max)
		{
		// A Max below the current count drops the parameters past it. A negative Max throws
		// NegativeArraySizeException.
		STProjectionParameter[] NewParameters= new STProjectionParameter[Max];
		for (int i= 0; i < NumParameters && i < Max; i++) NewParameters[i]= TheParameters[i];
		TheParameters= NewParameters;
		if (NumParameters > Max) NumParameters= Max;
		}

	public void SetParameters(STProjectionParameter[] New)
		{
		// The array is stored as given, not copied, and every slot counts as set.
		TheParameters= New;
		NumParameters= 0;
		if (New != null) NumParameters= New.length;
		}

	/**
	 * The array may be longer than the number of parameters set (see GetNumParameters).
	 */
	public STProjectionParameter[] GetParameters()
		{
		return TheParameters;
		}

	public int GetNumParameters()
		{
		return NumParameters;
		}

	/**
	 * Adds a parameter and returns its index in the parameter array. The array grows when it is
	 * full.
	 */
	public int AddParameter(STProjectionParameter.PARAMETER TheType,double Value)
		{
		// Capacity starts at 10 and grows by 10, for example to 20 when the eleventh parameter is
		// added.
		if (TheParameters == null) TheParameters= new STProjectionParameter[10];
		if (NumParameters >= TheParameters.length) SetMaxParameters(TheParameters.length + 10);
		// The value is kept as text. Double.toString and Double.parseDouble round-trip a double
		// exactly, so 0.9996 reads back as 0.9996. A type already present is not replaced: both
		// entries are kept and lookups find the first.
		TheParameters[NumParameters]= new STProjectionParameter(TheType,Double.toString(Value));
		NumParameters++;
		return NumParameters - 1;
		}

	public boolean HasParameter(STProjectionParameter.PARAMETER TheType)
		{
		return FindParameter(TheType) != -1;
		}

	/**
	 * Throws when the parameter is not set.
	 */
	public double GetParameterAsDouble(STProjectionParameter.PARAMETER TheType)
		{
		int Index= FindParameter(TheType);
		if (Index == -1) throw new IllegalArgumentException("Sorry, the parameter "+TheType+" is not set");
		return Double.parseDouble(TheParameters[Index].GetStringValue());
		}

	private int FindParameter(STProjectionParameter.PARAMETER TheType)
		{
		int Index= -1;
		for (int i= 0; i < NumParameters && Index == -1; i++)
			{
			// Null slots are skipped. Looking up a null type finds a parameter that was read with
			// an empty type name.
			if (TheParameters[i] != null && TheParameters[i].GetParameterType() == TheType) Index= i;
			}
		return Index;
		}

	/**
	 * Fills the values from the EPSG definition of a projected coordinate system: its name, the
	 * method, the parameters (angles in degrees, lengths in the units of the system) and the
	 * linear units.
	 */
	public void InitializeFromEPSGCode(int EPSGCode) throws Exception
		{
		// The lookup comes before Reset, so an unknown code throws and leaves the current values
		// in place.
		STEPSG_PCS ThePCS= STEPSG_PCS_Defs.GetElementFromEPSGCode(EPSGCode);
		if (ThePCS == null) throw new Exception("Sorry, the EPSG code "+EPSGCode+" is not a known projected coordinate system");

		Reset();
		PCSEPSGCode= EPSGCode;
		PCSName= ThePCS.GetName();

		STEPSG_Method TheMethod= STEPSG_Method_Defs.GetElementFromIndex(ThePCS.GetMethodIndex());
		if (TheMethod != null) ProjectionMethodName= TheMethod.GetName();

		int[] ParameterIndexes= ThePCS.GetParameterIndexes();
		double[] ParameterValues= ThePCS.GetParameterValues();
		// This is sized to the EPSG parameter count, so AddParameter never grows the array in this
		// loop.
		SetMaxParameters(ParameterIndexes.length);
		for (int i= 0; i < ParameterIndexes.length; i++)
			{
			STEPSG_Parameter TheParameter= STEPSG_Parameter_Defs.GetElementFromIndex(ParameterIndexes[i]);
			// Values are paired with parameter indexes by position. The EPSG name is mapped to a
			// parameter type and is also kept below as the original name.
			int Index= AddParameter(STEPSGUtil.GetProjectionParameterFromName(TheParameter.GetName()),ParameterValues[i]);
			TheParameters[Index].SetOriginalName(TheParameter.GetName());
			}

		// A negative index means no unit, and the linear units then stay as Reset left them.
		if (ThePCS.GetUnitOfMeasureIndex() >= 0)
			{
			int UnitIndex= ThePCS.GetUnitOfMeasureIndex();
			STLinearUnit TheUnit= null;
			STLinearUnit[] TheUnits= STLinearUnit.GetLinearUnits();
			for (int i= 0; i < TheUnits.length && TheUnit == null; i++)
				{
				// A known unit is matched by exact name. When none matches, a unit is built from
				// the EPSG unit index.
				if (TheUnits[i].GetName() != null && TheUnits[i].GetName().equals(STEPSG_UnitOfMeasure_Defs.GetElementFromIndex(UnitIndex).GetName())) TheUnit= TheUnits[i];
				}
			if (TheUnit == null) TheUnit= new STLinearUnit(UnitIndex);
			SetLinearUnits(TheUnit);
			}
		}
	}
