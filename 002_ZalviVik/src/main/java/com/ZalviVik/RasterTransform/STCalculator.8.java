package com.ZalviVik.RasterTransform;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STScriptingClass;
import com.ZalviVik.Base.STScriptingFunction;
import com.ZalviVik.Base.STTransform;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Raster.STTransformRasterCombiner;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Utility.STArrayUtil;

/**
 * Raster calculator that applies one FUNCTION either to two raster layers or to a raster and a
 * fixed value. The static helpers expose each function to scripting.
 */
@STScriptingClass
public class STCalculator extends STTransformRasterCombiner
    {
    /**
     The functions the calculator can execute
     */
    public enum FUNCTION
        {
        NONE,
        ABSOLUTE_VALUE,
        ADD,
        DIVIDE,
        MULTIPLY,
        SUBTRACT,
        POWER,
        EQUAL,
        NOT_EQUAL,
        GREATER_THAN,
        LESS_THAN,
        GREATER_THAN_OR_EQUAL,
        LESS_THAN_OR_EQUAL,
        E,
        PI,
        SET_TO_VALUE,
        CEILING,
        FLOOR,
        ROUND,
        MIN,
        MAX,
        EXPONENTIAL,
        NATURAL_LOG,
        ARC_COSINE,
        ARC_SINE,
        ARC_TANGENT,
        COSINE,
        SINE,
        TANGENT,
        AND,
        NOT,
        OR,
        XOR
        }

    /**
     * The field defaults here are the values that GetProperties leaves out and that reads fall
     * back to.
     */
    private FUNCTION TheFunction = FUNCTION.NONE;
    private boolean UseLayer = true;
    private double TheValue = 0.0;
    /**
     * Saved and restored with the other settings.
     */
    private boolean AllowRollover = false;

        /**
         Does a sine transform
         @param TheInput the input to the transform
         @return the output of the transform
         @exception Exception on error
         */
        private STRaster ProcessSin(STRaster TheInput) throws Exception
        {
        // convert the input raster to matching type
        TheInput = GetMatchingInputRaster(TheInput, STRaster.DATA_TYPE.FLOAT32, false);

        // create output similar to input
        STRaster TheOutput = GetMatchingOutputRaster(TheInput, STRaster.DATA_TYPE.FLOAT32);

        int HeightInPixels = TheInput.GetHeightInPixels();
        int SamplesPerLine = TheInput.GetSamplesPerLine();

        // now loop over the input and turn it into the output
            switch (TheInput.GetDataType())
            {
            case UINT8:
                byte[][] MatrixOfBytes = TheInput.GetMatrixOfBytes();
                float[][] AsFloatOfBytes = TheOutput.GetMatrixOfFloats();
                for (int y = 0; y < HeightInPixels; y++)
                    {
                    for (int x = 0; x < SamplesPerLine; x++)
                        {
                        // Java bytes are signed, so the mask turns a stored -56 back into the
                        // unsigned sample 200 before the sine is taken; without it every sample
                        // above 127 would be read as a negative angle.
                        int Temp = MatrixOfBytes[y][x] & 0xff;
                        AsFloatOfBytes[y][x] = (float)Math.sin(Temp);
                        }
                    }
                break;
            case INT16:
            // INT16 and UINT16 share this branch and pass the stored short value straight to the
            // sine without widening.
            case UINT16:
                short[][] MatrixOfSHorts = TheInput.GetMatrixOfShorts();
                float[][] AsFloatOfShorts = TheOutput.GetMatrixOfFloats();
                for (int y = 0; y < HeightInPixels; y++)
                    {
                    for (int x = 0; x < SamplesPerLine; x++)
                        {
                        AsFloatOfShorts[y][x] = (float)Math.sin(MatrixOfSHorts[y][x]);
                        }
                    }
                break;
            case INT32:
                int[][] MatrixOfInts = TheInput.GetMatrixOfInts();
                float[][] AsFloatOfInts = TheOutput.GetMatrixOfFloats();
                for (int y = 0; y < HeightInPixels; y++)
                    {
                    for (int x = 0; x < SamplesPerLine; x++)
                        {
                        AsFloatOfInts[y][x] = (float)Math.sin(MatrixOfInts[y][x]);
                        }
                    }
                break;
            case FLOAT32:
                float[][] MatrixOfFloats = TheInput.GetMatrixOfFloats();
                float[][] AsFloatOfFloats = TheOutput.GetMatrixOfFloats();
                for (int y = 0; y < HeightInPixels; y++)
                    {
                    for (int x = 0; x < SamplesPerLine; x++)
                        {
                        AsFloatOfFloats[y][x] = (float)Math.sin(MatrixOfFloats[y][x]);
                        }
                    }
                break;
            // Only this branch writes a double matrix, which relies on the output raster following
            // FLOAT64 input rather than the FLOAT32 default.
            case FLOAT64:
                double[][] MatrixOfDoubles = TheInput.GetMatrixOfDoubles();
                double[][] AsDoublesOfFloats = TheOutput.GetMatrixOfDoubles();
                for (int y = 0; y < HeightInPixels; y++)
                    {
                    for (int x = 0; x < SamplesPerLine; x++)
                        {
                        AsDoublesOfFloats[y][x] = Math.sin(MatrixOfDoubles[y][x]);
                        }
                    }
                break;
            // Any other data type leaves the output raster as it was created, with no values
            // written.
            default:
                break;
            }

        // return the output raster
        return(TheOutput);
        }

        /**
         Does a cosine transform
         @param TheInput the input to the transform
         @return the output of the transform
         @exception Exception on error
         */
        private STRaster ProcessCos(STRaster TheInput) throws Exception
        {
        // convert the input raster to matching type
        TheInput = GetMatchingInputRaster(TheInput, STRaster.DATA_TYPE.FLOAT32, false);

        // create output similar to input
        STRaster TheOutput = GetMatchingOutputRaster(TheInput, STRaster.DATA_TYPE.FLOAT32);

        int HeightInPixels = TheInput.GetHeightInPixels();
        int SamplesPerLine = TheInput.GetSamplesPerLine();

        // now loop over the input and turn it into the output
            switch (TheInput.GetDataType())
            {
            case UINT8:
                byte[][] MatrixOfBytes = TheInput.GetMatrixOfBytes();
                float[][] AsFloatOfBytes = TheOutput.GetMatrixOfFloats();
                for (int y = 0; y < HeightInPixels; y++)
                    {
                    for (int x = 0; x < SamplesPerLine; x++)
                        {
                        // Java bytes are signed, so the mask restores the unsigned value (stored
                        // -1 becomes 255) before the cosine is taken.
                        int Temp = MatrixOfBytes[y][x] & 0xff;
                        AsFloatOfBytes[y][x] = (float)Math.cos(Temp);
                        }
                    }
                break;
            case INT16:
            case UINT16:
                short[][] MatrixOfSHorts = TheInput.GetMatrixOfShorts();
                float[][] AsFloatOfShorts = TheOutput.GetMatrixOfFloats();
                for (int y = 0; y < HeightInPixels; y++)
                    {
                    for (int x = 0; x < SamplesPerLine; x++)
                        {
                        AsFloatOfShorts[y][x] = (float)Math.cos(MatrixOfSHorts[y][x]);
                        }
                    }
                break;
            case INT32:
                int[][] MatrixOfInts = TheInput.GetMatrixOfInts();
                float[][] AsFloatOfInts = TheOutput.GetMatrixOfFloats();
                for (int y = 0; y < HeightInPixels; y++)
                    {
                    for (int x = 0; x < SamplesPerLine; x++)
                        {
                        AsFloatOfInts[y][x] = (float)Math.cos(MatrixOfInts[y][x]);
                        }
                    }
                break;
            case FLOAT32:
                float[][] MatrixOfFloats = TheInput.GetMatrixOfFloats();
                float[][] AsFloatOfFloats = TheOutput.GetMatrixOfFloats();
                for (int y = 0; y < HeightInPixels; y++)
                    {
                    for (int x = 0; x < SamplesPerLine; x++)
                        {
                        AsFloatOfFloats[y][x] = (float)Math.cos(MatrixOfFloats[y][x]);
                        }
                    }
                break;
            // FLOAT64 input keeps double precision in the output. All other handled types write
            // floats.
            case FLOAT64:
                double[][] MatrixOfDoubles = TheInput.GetMatrixOfDoubles();
                double[][] AsDoublesOfFloats = TheOutput.GetMatrixOfDoubles();
                for (int y = 0; y < HeightInPixels; y++)
                    {
                    for (int x = 0; x < SamplesPerLine; x++)
                        {
                        AsDoublesOfFloats[y][x] = Math.cos(MatrixOfDoubles[y][x]);
                        }
                    }
                break;
            default:
                break;
            }

        // return the output raster
        return(TheOutput);
        }

      @Override
    public void WriteProperties(STJSONWriter TheWriter) throws Exception
        {
        super.WriteProperties(TheWriter);
        // The object name must match the one ReadProperties looks for, or the saved settings are
        // never read back.
        TheWriter.OpenObject("STCalculator");
        TheWriter.Write("TheFunction", TheFunction);
        TheWriter.Write("UseLayer", UseLayer);
        TheWriter.Write("TheValue", TheValue);
        TheWriter.Write("AllowRollover", AllowRollover);
        TheWriter.CloseObject();
        }

      @Override
    public void ReadProperties(STJSONReaderNode ParentNode) throws Exception
        {
        super.ReadProperties(ParentNode);
        // The calculator's fields sit in their own child object named "STCalculator", written
        // after the parent's properties, so reading must look for the same name.
        STJSONReaderNode MyNode = ParentNode.GetChildNode("STCalculator");
        if (MyNode != null)
            {
            // valueOf throws if the stored name matches no FUNCTION constant, so renaming a
            // constant breaks saved settings that use the old name. If the node is absent, all
            // four fields keep their current values.
            TheFunction = FUNCTION.valueOf(MyNode.Get("TheFunction", TheFunction.name()));
            UseLayer = MyNode.Get("UseLayer", UseLayer);
            TheValue = MyNode.Get("TheValue", TheValue);
            AllowRollover = MyNode.Get("AllowRollover", AllowRollover);
            }
        }

      @Override
    public void GetProperties(STProperties TheSettings) throws Exception
        {
        super.GetProperties(TheSettings);
        // Only values that differ from the field defaults are added, so a default calculator
        // contributes no settings of its own.
        if (TheFunction != FUNCTION.NONE)
            TheSettings.Add(STCalculator.class, "TheFunction", TheFunction.name());
        if (!UseLayer)
            TheSettings.Add(STCalculator.class, "UseLayer", UseLayer);
        if (TheValue != 0.0)
            TheSettings.Add(STCalculator.class, "TheValue", TheValue);
        if (AllowRollover)
            TheSettings.Add(STCalculator.class, "AllowRollover", AllowRollover);
        }

      @Override
    public void SetProperties(STProperties TheSettings) throws Exception
        {
        super.SetProperties(TheSettings);
        // An absent setting keeps the current value. An unknown function name makes valueOf throw.
        TheFunction = FUNCTION.valueOf(TheSettings.Get(STCalculator.class, "TheFunction", TheFunction.name()));
        UseLayer = TheSettings.Get(STCalculator.class, "UseLayer", UseLayer);
        TheValue = TheSettings.Get(STCalculator.class, "TheValue", TheValue);
        AllowRollover = TheSettings.Get(STCalculator.class, "AllowRollover", AllowRollover);
        }

      @Override
    public STBase.PHASE GetPhase()
        {
        return STBase.PHASE.BETA;
        }

    @Override
    public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
        {
        super.AddSettingsPanels(TheDialog);
        }

    @Override
    public String GetMenuItemText()
        {
        return "Calculate...";
        }

    @Override
    public int GetNumInputs()
        {
        // One input is expected when a fixed value is used instead of a second layer, and two
        // otherwise.
        int Result = 2;
        if (!UseLayer)
            Result = 1;
        return (0);
        }

    @Override
    public int GetNumOutputs()
        {
        return (1);
        }

    @Override
    public String GetDefaultOutputName(int Index) throws Exception
        {
        return ("Math");
        }

    @Override
    public STTransform.TYPE GetTransformType()
        {
        return (STTransform.TYPE.GENERAL);
        }

    @Override
    public void ProcessTile(int Cycle, STContent[] Inputs, STContent[] Outputs) throws Exception
        {
        STRaster Input0 = (STRaster)Inputs[0];
        // A missing or null second input means the raster is combined with TheValue instead of a
        // second layer.
        if ((Inputs.length == 1) || (Inputs[1] == null))
            Outputs[0] = ProcessCompute(Input0, TheFunction, TheValue);
        else
            {
            STRaster Input1 = (STRaster)Inputs[1];
            Outputs[0] = ProcessCompute(Input0, TheFunction, Input1);
            }
        }

    /**
     Sets the function that will be executed on the data
     @param New the new value
     */
    public void SetFunction(FUNCTION New)
        {
        TheFunction = New;
        }

    /**
     Returns the function that will be executed on the data
     @return the value
     */
    public FUNCTION GetFunction()
        {
        return(TheFunction);
        }

    /**
     Sets the value to use with the function
     @param New the new value
     */
    public void SetValue(double New)
        {
        TheValue = New;
        }

    /**
     Returns the value to use with the function
     @return the value
     */
    public double GetValue()
        {
        return(TheValue);
        }

    /**
     Specifies if a second layer is used with the function instead of the value
     @param New the new value
     */
    public void SetUseLayer(boolean New)
        {
        UseLayer = New;
        }

    /**
     Returns if a second layer is used with the function instead of the value
     @return the data
     */
    public boolean GetUseLayer()
        {
        return(UseLayer);
        }

    /**
     Sets if rollover should be allowed to avoid truncating results
     @param New the new value
     */
    public void SetAllowRollover(boolean New)
        {
        AllowRollover = New;
        }

    /**
     Returns if rollover should be allowed to avoid truncating results
     @return the data
     */
    public boolean GetAllowRollover()
        {
        return(AllowRollover);
        }

    /**
        Does and arithmentic function on two rasters
     @param Operand1 the first input
     @param TheFunction the function to use
     @param Operand2 the operand
     @return the new raster
     @exception Exception on error
     */
    public STRaster ProcessCompute(STRaster Operand1, FUNCTION TheFunction, STRaster Operand2) throws Exception
        {
        STRaster TheOutput = null;

        // get perfectly matching rasters
        STRaster[] TheInputs = {Operand1, Operand2};
        // Both operands are brought to one matching form before any function runs, so each Process
        // method can index the two rasters with the same dimensions and data type.
        TheInputs = GetMatchingInputRasters(TheInputs, null, false, true);
        Operand1 = TheInputs[0];
        Operand2 = TheInputs[1];

        // make sure the rasters match
        RastersMatch(Operand1, Operand2);

        // Functions that need two rasters dispatch to a Process method. Single-operand functions
        // and constants throw here, and NONE falls through with TheOutput still null.
        switch (TheFunction)
            {
            case ABSOLUTE_VALUE:
                throw new Exception("Sorry, E is not a raster to raster function");
            case ADD:
                TheOutput = ProcessAdd(Operand1, Operand2);
                break;
            case DIVIDE:
                TheOutput = ProcessDivide(Operand1, Operand2);
                break;
            case MULTIPLY:
                TheOutput = ProcessMultiply(Operand1, Operand2);
                break;
            case SUBTRACT:
                TheOutput = ProcessSubtract(Operand1, Operand2);
                break;
            case POWER:
                TheOutput = ProcessPower(Operand1, Operand2);
                break;
            case EQUAL:
                TheOutput = ProcessEqual(Operand1, Operand2);
                break;
            case NOT_EQUAL:
                TheOutput = ProcessNotEqual(Operand1, Operand2);
                break;
            case GREATER_THAN:
                TheOutput = ProcessGreaterThan(Operand1, Operand2);
                break;
            case LESS_THAN:
                TheOutput = ProcessLessThan(Operand1, Operand2);
                break;
            case GREATER_THAN_OR_EQUAL:
                TheOutput = ProcessGreaterThanOrEqual(Operand1, Operand2);
                break;
            case LESS_THAN_OR_EQUAL:
                TheOutput = ProcessLessThanOrEqual(Operand1, Operand2);
                break;
            case E:
                throw new Exception("Sorry, E is not a raster to raster function");
            case PI:
                throw new Exception("Sorry, PI is not a raster to raster function");
            case SET_TO_VALUE:
                throw new Exception("Sorry, SetToValue is not a raster to raster function");
            case CEILING:
                throw new Exception("Sorry, CEILING is not a raster to raster function");
            case FLOOR:
                throw new Exception("Sorry, FLOOR is not a raster to raster function");
            case ROUND:
                throw new Exception("Sorry, ROUND is not a raster to raster function");
            case MIN:
                TheOutput = ProcessMin(Operand1, Operand2);
                break;
            case MAX:
                TheOutput = ProcessMax(Operand1, Operand2);
                break;
            case EXPONENTIAL:
                throw new Exception("Sorry, EXPONENTIAL is not a raster to raster function");
            case NATURAL_LOG:
                throw new Exception("Sorry, NATURAL_LOG is not a raster to raster function");
            case ARC_COSINE:
            case ARC_SINE:
            case ARC_TANGENT:
            case COSINE:
            case SINE:
            case TANGENT:
                throw new Exception("Sorry, the trig functions are not a raster to raster functions");
            case AND:
                TheOutput = ProcessAnd(Operand1, Operand2);
                break;
            case NOT:
                throw new Exception("Sorry, E is not a raster to raster function");
            case OR:
                TheOutput = ProcessOr(Operand1, Operand2);
                break;
            case XOR:
                TheOutput = ProcessXor(Operand1, Operand2);
                break;
            default:
                break;
            }

        // if needed, copy the mask
        if (Operand1.HasMask() || Operand2.HasMask())
            {
            if (!Operand1.HasMask())
                TheOutput.SetMaskMatrix(STArrayUtil.Clone(Operand2.GetMaskMatrix()));
            else if (!Operand2.HasMask())
                TheOutput.SetMaskMatrix(STArrayUtil.Clone(Operand1.GetMaskMatrix()));
            else
                {
                STRaster TheMask1 = Operand1.GetMaskAsRaster(false);
                STRaster TheMask2 = Operand2.GetMaskAsRaster(false);
                // Only the first mask is widened to int before multiplying, so the product is held
                // at integer precision instead of in the mask's own byte type. Byte masks run 0 to
                // 255, so two fully opaque masks give 255 * 255 = 65025.
                TheMask1 = STDataType.ConvertToInt(TheMask1);
                STRaster TheOutputMask = Multiply(TheMask1, TheMask2);
                // Dividing by 255 brings the product back to the 0 to 255 mask range. For example,
                // 200 and 128 give 25600 / 255 = 100.4, and fully opaque masks give 65025 / 255 =
                // 255.
                TheOutputMask = Divide(TheOutputMask, 255.0);
                // The mask matrix is set from bytes, so the combined mask must be converted back
                // to byte before its matrix is taken.
                TheOutputMask = STDataType.ConvertToByte(TheOutputMask, false);
                TheOutput.SetMaskMatrix(TheOutputMask.GetMatrixOfBytes());
                }
            }

        // return the result
        return(TheOutput);
        }

    /**
     Does and arithmentic function on two rasters
     @param TheInput1 the first input
     @param TheFunction the function to use
     @param TheInput2 the operand
     @return the new raster
     @exception Exception on error
     */
    public static STRaster Compute(STRaster TheInput1, FUNCTION TheFunction, STRaster TheInput2) throws Exception
        {
        // create me and do it
        STCalculator TheProcess = new STCalculator();
        STRaster TheOutput = TheProcess.ProcessCompute(TheInput1, TheFunction, TheInput2);
        return(TheOutput);
        }

    /**
     Adds the two rasters together
     @param TheInput1 the first input
     @param TheInput2 the second input
     @return the new raster
     @exception Exception on error
     */
    @STScriptingFunction(ReturnName="TheResult", Parameters="TheInput1,TheInput2")
    static public STRaster Add(STRaster TheInput1, STRaster TheInput2) throws Exception
        {
        STRaster TheOutput = Compute(TheInput1, FUNCTION.ADD, TheInput2);
        return(TheOutput);
        }

    /**
     Subtracts the two rasters
     @param TheInput1 the first input
     @param TheInput2 the second input
     @return the new raster
     @exception Exception on error
     */
    @STScriptingFunction(ReturnName="TheResult", Parameters="TheInput1,TheInput2")
    static public STRaster Subtract(STRaster TheInput1, STRaster TheInput2) throws Exception
        {
        STRaster TheOutput = Compute(TheInput1, FUNCTION.SUBTRACT, TheInput2);
        return(TheOutput);
        }

    /**
     Divides two rasters
     @param TheInput1 the first input
     @param TheInput2 the second input
     @return the new raster
     @exception Exception on error
     */
    @STScriptingFunction(ReturnName="TheResult", Parameters="TheInput1,TheInput2")
    static public STRaster Divide(STRaster TheInput1, STRaster TheInput2) throws Exception
        {
        STRaster TheOutput = Compute(TheInput1, FUNCTION.DIVIDE, TheInput2);
        return(TheOutput);
        }

    /**
     Multiplies two rasters
     @param TheInput1 the first input
     @param TheInput2 the second input
     @return the new raster
     @exception Exception on error
     */
    @STScriptingFunction(ReturnName="TheResult", Parameters="TheInput1,TheInput2")
    static public STRaster Multiply(STRaster TheInput1, STRaster TheInput2) throws Exception
        {
        STRaster TheOutput = Compute(TheInput1, FUNCTION.MULTIPLY, TheInput2);
        return(TheOutput);
        }

    /**
     Raises one raster to the power of the other
     @param TheInput1 the first input
     @param TheInput2 the second input
     @return the new raster
     @exception Exception on error
     */
    @STScriptingFunction(ReturnName="TheResult", Parameters="TheInput1,TheInput2")
    static public STRaster Power(STRaster TheInput1, STRaster TheInput2) throws Exception
        {
        STRaster TheOutput = Compute(TheInput1, FUNCTION.POWER, TheInput2);
        return(TheOutput);
        }

    /**
     Checks if two rasters are equal
     @param TheInput1 the first input
     @param TheInput2 the second input
     @return the new raster
     @exception Exception on error
     */
    @STScriptingFunction(ReturnName="TheResult", Parameters="TheInput1,TheInput2")
    static public STRaster Equal(STRaster TheInput1, STRaster TheInput2) throws Exception
        {
        STRaster TheOutput = Compute(TheInput1, FUNCTION.EQUAL, TheInput2);
        return(TheOutput);
        }

    /**
     Checks if two rasters are not equal
     @param TheInput1 the first input
     @param TheInput2 the second input
     @return the new raster
     @exception Exception on error
     */
    @STScriptingFunction(ReturnName="TheResult", Parameters="TheInput1,TheInput2")
    static public STRaster NotEqual(STRaster TheInput1, STRaster TheInput2) throws Exception
        {
        STRaster TheOutput = Compute(TheInput1, FUNCTION.NOT_EQUAL, TheInput2);
        return(TheOutput);
        }

    /**
     Checks if the first raster is greater than the second
     @param TheInput1 the first input
     @param TheInput2 the second input
     @return the new raster
     @exception Exception on error
     */
    @STScriptingFunction(ReturnName="TheResult", Parameters="TheInput1,TheInput2")
    static public STRaster GreaterThan(STRaster TheInput1, STRaster TheInput2) throws Exception
        {
        STRaster TheOutput = Compute(TheInput1, FUNCTION.GREATER_THAN, TheInput2);
        return(TheOutput);
        }

    /**
     Checks if the first raster is less than the second
     @param TheInput1 the first input
     @param TheInput2 the second input
     @return the new raster
     @exception Exception on error
     */
    @STScriptingFunction(ReturnName="TheResult", Parameters="TheInput1,TheInput2")
    static public STRaster LessThan(STRaster TheInput1, STRaster TheInput2) throws Exception
        {
        STRaster TheOutput = Compute(TheInput1, FUNCTION.LESS_THAN, TheInput2);
        return(TheOutput);
        }

    /**
     Checks if the first raster is greater than or equal to the second
     @param TheInput1 the first input
     @param TheInput2 the second input
     @return the new raster
     @exception Exception on error
     */
    @STScriptingFunction(ReturnName="TheResult", Parameters="TheInput1,TheInput2")
    static public STRaster GreaterThanOrEqual(STRaster TheInput1, STRaster TheInput2) throws Exception
        {
        STRaster TheOutput = Compute(TheInput1, FUNCTION.GREATER_THAN_OR_EQUAL, TheInput2);
        return(TheOutput);
        }

    /**
     Checks if the first raster is less than or equal to the second
     @param TheInput1 the first input
     @param TheInput2 the second input
     @return the new raster
     @exception Exception on error
     */
    @STScriptingFunction(ReturnName="TheResult", Parameters="TheInput1,TheInput2")
    static public STRaster LessThanOrEqual(STRaster TheInput1, STRaster TheInput2) throws Exception
        {
        STRaster TheOutput = Compute(TheInput1, FUNCTION.LESS_THAN_OR_EQUAL, TheInput2);
        return(TheOutput);
        }

    /**
     Checks if the rasters are both greater than 0
     @param TheInput1 the first input
     @param TheInput2 the second input
     @return the new raster
     @exception Exception on error
     */
    @STScriptingFunction(ReturnName="TheResult", Parameters="TheInput1,TheInput2")
    static public STRaster And(STRaster TheInput1, STRaster TheInput2) throws Exception
        {
        STRaster TheOutput = Compute(TheInput1, FUNCTION.AND, TheInput2);
        return(TheOutput);
        }

    /**
     Checks if at least one of the rasters are greater than 0
     @param TheInput1 the first input
     @param TheInput2 the second input
     @return the new raster
     @exception Exception on error
     */
    @STScriptingFunction(ReturnName="TheResult", Parameters="TheInput1,TheInput2")
    static public STRaster Or(STRaster TheInput1, STRaster TheInput2) throws Exception
        {
        STRaster TheOutput = Compute(TheInput1, FUNCTION.OR, TheInput2);
        return(TheOutput);
        }

    /**
     Checks if only one of the rasters is greater than 0
     @param TheInput1 the first input
     @param TheInput2 the second input
     @return the new raster
     @exception Exception on error
     */
    @STScriptingFunction(ReturnName="TheResult", Parameters="TheInput1,TheInput2")
    static public STRaster Xor(STRaster TheInput1, STRaster TheInput2) throws Exception
        {
        STRaster TheOutput = Compute(TheInput1, FUNCTION.XOR, TheInput2);
        return(TheOutput);
        }

    /**
     Keeps the smallest value from each raster
     @param TheInput1 the first input
     @param TheInput2 the second input
     @return the new raster
     @exception Exception on error
     */
    @STScriptingFunction(ReturnName="TheResult", Parameters="TheInput1,TheInput2")
    static public STRaster Min(STRaster TheInput1, STRaster TheInput2) throws Exception
        {
        STRaster TheOutput = Compute(TheInput1, FUNCTION.MIN, TheInput2);
        return(TheOutput);
        }

    /**
     Keeps the largest value from each raster
     @param TheInput1 the first input
     @param TheInput2 the second input
     @return the new raster
     @exception Exception on error
     */
    @STScriptingFunction(ReturnName="TheResult", Parameters="TheInput1,TheInput2")
    static public STRaster Max(STRaster TheInput1, STRaster TheInput2) throws Exception
        {
        STRaster TheOutput = Compute(TheInput1, FUNCTION.MAX, TheInput2);
        return(TheOutput);
        }

    /**
        Does an arithmetic function on a raster and a value
     @param Operand1 the raster
     @param TheFunction the function to use
     @param TheValue the value
     @return the new raster
     @exception Exception on error
     */
    public static STRaster Compute(STRaster Operand1, FUNCTION TheFunction, double TheValue) throws Exception
        {
        // create me and do it
        STCalculator TheProcess = new STCalculator();
        STRaster TheOutput = TheProcess.ProcessCompute(Operand1, TheFunction, TheValue);
        return(TheOutput);
        }

    /**
     Does an arithmetic function on a value and a raster
     @param TheValue the value
     @param TheFunction the function to use
     @param Operand1 the raster
     @return the new raster
     @exception Exception on error
     */
    public static STRaster Compute(double TheValue, FUNCTION TheFunction, STRaster Operand1) throws Exception
        {
        // create me and do it
        STCalculator TheProcess = new STCalculator();
        STRaster TheOutput = TheProcess.ProcessCompute(TheValue, TheFunction, Operand1);
        return(TheOutput);
        }

    /**
     Converts the negatives to positives
     @param TheInput1 the first input
     @return the new raster
     @exception Exception on error
     */
    @STScriptingFunction(ReturnName="TheResult", Parameters="TheInput1,Value")
    static public STRaster Absolute(STRaster TheInput1) throws Exception
        {
        // Absolute value ignores its operand, so 0.0 is only a placeholder for the value
        // parameter.
        STRaster TheOutput = Compute(TheInput1, FUNCTION.ABSOLUTE_VALUE, 0.0);
        return(TheOutput);
        }

    /**
     Adds the value to the raster
     @param TheInput1 the first input
     @param Value the value
     @return the new raster
     @exception Exception on error
     */
    @STScriptingFunction(ReturnName="TheResult", Parameters="TheInput1,Value")
    static public STRaster Add(STRaster TheInput1, double Value) throws Exception
        {
        STRaster TheOutput = Compute(TheInput1, FUNCTION.ADD, Value);
        return(TheOutput);
        }

}
