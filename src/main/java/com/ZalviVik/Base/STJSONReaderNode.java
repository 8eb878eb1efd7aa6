package com.ZalviVik.Base;

import com.ZalviVik.Utility.STStringUtil;

import java.awt.Color;
import java.lang.reflect.Array;
import java.time.LocalDateTime;
import java.util.GregorianCalendar;

/**

A utility class to read the contents of a JSON node

Conversions done by STStringUtil and built in Java parse functions.
Throws an exception if there is an error with value or conversion.
Value returned as Default if node doesn't exist.

*/

public class STJSONReaderNode
{
    public String TheName;
    public STJSONReader.VALUE_TYPE ValueType = null;
    public STJSONReaderNode[] Values = null;
    private int NumContent = 0;
    public String ScalarValue;

    /**
     Returns the number of content entries read in for the node.
     
     @return NumContent.
     */
    public int GetNumContent()
    {
        return this.NumContent;
    }

    /**
     Adds a node to the content.
     
     @param NewNode The new node to add.
     @return Index of node added.
     */
    public int AddNode(STJSONReaderNode NewNode)
    {
        if(this.Values == null)
        {
            this.Values = new STJSONReaderNode[100];
        }
        if(this.NumContent == this.Values.length)
        {
            STJSONReaderNode[] Temp = new STJSONReaderNode[this.NumContent * 2];
            for(int i = 0; i < this.NumContent; i++)
            {
                Temp[i] = this.Values[i];
            }
            this.Values = Temp;
        }
        this.Values[this.NumContent] = NewNode;
        this.NumContent++;
        return this.NumContent - 1;
    }

    /**
     Returns a child node of the object with the given class name.
     
     @param TheClass The class of the node to get.
     @return TheNode.
     */
    public STJSONReaderNode GetChildNode(Class TheClass)
    {
        STJSONReaderNode Result = null;
        String ClassName = TheClass.getSimpleName();
        Result = GetChildNode(ClassName);
        return Result;
    }

    /**
     Returns a child node of the object with the given name.
     
     @param Name The name of the node to get.
     @return TheNode.
     */
    public STJSONReaderNode GetChildNode(String Name)
    {
        STJSONReaderNode Result = null;
        for(int i = 0; (i < this.NumContent) && (Result == null); i++)
        {
            try
            {
                if(this.Values[i] != null)
                {
                    if(this.Values[i].TheName != null)
                    {
                        if(this.Values[i].TheName.equals(Name))
                        {
                            Result = this.Values[i];
                        }
                    }
                }
            }
            catch(Exception e)
            {
                throw e;
            }
        }
        return Result;
    }

    /**
     Returns a child node of the object with the given index.
     
     @param Index The index of the node to get.
     @return TheNode.
     */
    public STJSONReaderNode GetChildNode(int Index)
    {
        STJSONReaderNode Result = null;
        Result = this.Values[Index];
        return Result;
    }

    /**
     Returns a string value with the given name.
     
     @param Name The name of the value to get.
     @param Default The default value to use if node does
     not exist.
     @return The value returned.
     */
    public String Get(String Name, String Default) throws Exception
    {
        String Result = Default;
        STJSONReaderNode ChildNode = GetChildNode(Name);
        if(ChildNode != null)
        {
            // Objects, arrays, true, false and null have no ScalarValue, so a present child of
            // those kinds yields null rather than Default.
            Result = ChildNode.ScalarValue;
        }
        return Result;
    }

    /**
     Returns a node value with the given name.
     
     @param Name The name of the value to get.
     @param Default The default value to use if node does
     not exist.
     @return The value returned.
     */
    public boolean Get(String Name, boolean Default) throws Exception
    {
        boolean Result = Default;
        STJSONReaderNode ChildNode = GetChildNode(Name);
        if(ChildNode != null)
        {
            // A child that is present but neither true nor false keeps Default.
            if(ChildNode.ValueType == STJSONReader.VALUE_TYPE.TRUE)
            {
                Result = true;
            }
            else if(ChildNode.ValueType == STJSONReader.VALUE_TYPE.FALSE)
            {
                Result = false;
            }
        }
        return Result;
    }

    /**
     Returns a node value with the given name.
     
     @param Name The name of the value to get.
     @param Default The default value to use if node does
     not exist.
     @return The value returned.
     */
    public double Get(String Name, double Default) throws Exception
    {
        double Result = Default;
        STJSONReaderNode ChildNode = GetChildNode(Name);
        if(ChildNode != null)
        {
            Result = STStringUtil.ParseDouble(ChildNode.ScalarValue, false);
        }
        return Result;
    }

    /**
     Returns a node value with the given name.
     
     @param Name The name of the value to get.
     @param Default The default value to use if node does
     not exist.
     @return The value returned.
     */
    public int Get(String Name, int Default) throws Exception
    {
        int Result = Default;
        STJSONReaderNode ChildNode = GetChildNode(Name);
        if(ChildNode != null)
        {
            Result = STStringUtil.ParseInt(ChildNode.ScalarValue, false);
        }
        return Result;
    }

    public long Get(String Name, long Default) throws Exception
    {
        long Result = Default;
        STJSONReaderNode ChildNode = GetChildNode(Name);
        if(ChildNode != null)
        {
            Result = STStringUtil.ParseLong(ChildNode.ScalarValue, false);
        }
        return Result;
    }

    /**
     Reads a date and time stored as "date time" with one space, e.g. "2024-01-02 03:04", as
     STJSONWriter writes it. As with colours, the text "null" keeps Default.
     */
    public LocalDateTime Get(String Name, LocalDateTime Default) throws Exception
    {
        LocalDateTime Result = Default;
        STJSONReaderNode ChildNode = GetChildNode(Name);
        if(ChildNode != null && !"null".equals(ChildNode.ScalarValue))
        {
            String[] Tokens = ChildNode.ScalarValue.split(" ");
            Result = LocalDateTime.parse(Tokens[0] + "T" + Tokens[1]);
        }
        return Result;
    }

    /**
     Returns a node's scalar value as an enum.
     
     @param Name The name of the value to get.
     @param Default The default value to use if node does
     not exist.
     @return The value returned.
     */
    public Enum Get(String Name, Enum Default) throws Exception
    {
        STJSONReaderNode ChildNode = GetChildNode(Name);
        if(ChildNode != null)
        {
            // ScalarValue must match a constant name of Default's enum exactly; Default must not
            // be null since its class picks the enum.
            Default = Enum.valueOf(Default.getDeclaringClass(), ChildNode.ScalarValue);
        }
        return Default;
    }

    /**
     Returns a node's scalar value as a Color.
     
     @param Name The name of the value to get.
     @param Default The default value to use if node does
     not exist.
     @return The value returned.
     */
    public Color Get(String Name, Color Default) throws Exception
    {
        Color Result = Default;
        STJSONReaderNode ChildNode = GetChildNode(Name);
        if(ChildNode != null)
        {
            String Value = ChildNode.ScalarValue;
            // A string value "null" is treated like an absent color and keeps Default.
            if("null".equals(Value))
            {
                Value = null;
            }
            if(Value != null)
            {
                // Accepts forms like "rgba(255,0,0,128)" or "(10,20,30)": the wrapper is stripped
                // and 3 parts give RGB, 4 give RGBA; any other count throws.
                Value = Value.replace("rgba", "");
                Value = Value.replace("(", "");
                Value = Value.replace(")", "");
                String[] Values = Value.split(",");
                if(Values != null)
                {
                    if(Values.length == 3)
                    {
                        Result = new Color(STStringUtil.ParseInt(Values[0], false),
                                           STStringUtil.ParseInt(Values[1], false),
                                           STStringUtil.ParseInt(Values[2], false));
                    }
                    else if(Values.length == 4)
                    {
                        Result = new Color(STStringUtil.ParseInt(Values[0], false),
                                           STStringUtil.ParseInt(Values[1], false),
                                           STStringUtil.ParseInt(Values[2], false),
                                           STStringUtil.ParseInt(Values[3], false));
                    }
                    else
                    {
                        throw new Exception("Sorry, there is a problem with the JSON color format " + Value);
                    }
                }
            }
        }
        return Result;
    }

    /**
     Returns a node's scalar value as a boolean array.
     
     @param Name The name of the value to get.
     @param Default The default value to use if node does
     not exist.
     @return The value returned.
     */
    public boolean[] Get(String Name, boolean[] Default) throws Exception
    {
        boolean[] Result = Default;
        STJSONReaderNode ChildNode = GetChildNode(Name);
        if(ChildNode != null)
        {
            // The child must be an array; its element count sets the result length, and an empty
            // array gives a zero-length result rather than Default.
            Result = new boolean[ChildNode.NumContent];
            for(int i = 0; i < ChildNode.NumContent; i++)
            {
                STJSONReaderNode ArrayNode = ChildNode.Values[i];
                Result[i] = (ArrayNode.ValueType == STJSONReader.VALUE_TYPE.TRUE) || Boolean.parseBoolean(ArrayNode.ScalarValue);
            }
        }
        return Result;
    }

    /**
     Returns a node's scalar value as a double array.
     
     @param Name The name of the value to get.
     @param Default The default value to use if node does
     not exist.
     @return The value returned.
     */
    public double[] Get(String Name, double[] Default) throws Exception
    {
        double[] Result = Default;
        STJSONReaderNode ChildNode = GetChildNode(Name);
        if(ChildNode != null)
        {
            Result = new double[ChildNode.NumContent];
            for(int i = 0; i < ChildNode.NumContent; i++)
            {
                STJSONReaderNode ArrayNode = ChildNode.Values[i];
                Result[i] = Double.parseDouble(ArrayNode.ScalarValue);
            }
        }
        return Result;
    }

    /**
     Returns a node's scalar value as an int array.
     
     @param Name The name of the value to get.
     @param Default The default value to use if node does
     not exist.
     @return The value returned.
     */
    public int[] Get(String Name, int[] Default) throws Exception
    {
        int[] Result = Default;
        STJSONReaderNode ChildNode = GetChildNode(Name);
        if(ChildNode != null)
        {
            Result = new int[ChildNode.NumContent];
            for(int i = 0; i < ChildNode.NumContent; i++)
            {
                STJSONReaderNode ArrayNode = ChildNode.Values[i];
                Result[i] = Integer.parseInt(ArrayNode.ScalarValue);
            }
        }
        return Result;
    }

    /**
     Returns a node's scalar value as a long array.
     
     @param Name The name of the value to get.
     @param Default The default value to use if node does
     not exist.
     @return The value returned.
     */
    public long[] Get(String Name, long[] Default) throws Exception
    {
        long[] Result = Default;
        STJSONReaderNode ChildNode = GetChildNode(Name);
        if(ChildNode != null)
        {
            Result = new long[ChildNode.NumContent];
            for(int i = 0; i < ChildNode.NumContent; i++)
            {
                STJSONReaderNode ArrayNode = ChildNode.Values[i];
                Result[i] = Long.parseLong(ArrayNode.ScalarValue);
            }
        }
        return Result;
    }

    /**
     Returns a node's scalar value as a string array.
     
     @param Name The name of the value to get.
     @param Default The default value to use if node does
     not exist.
     @return The value returned.
     */
    public String[] Get(String Name, String[] Default) throws Exception
    {
        String[] Result = Default;
        STJSONReaderNode ChildNode = GetChildNode(Name);
        if(ChildNode != null)
        {
            Result = new String[ChildNode.NumContent];
            for(int i = 0; i < ChildNode.NumContent; i++)
            {
                STJSONReaderNode ArrayNode = ChildNode.Values[i];
                // STJSONWriter writes an empty entry as the text "null"; it is read back as null.
                Result[i] = "null".equals(ArrayNode.ScalarValue) ? null : ArrayNode.ScalarValue;
            }
        }
        return Result;
    }

    /**
     Returns a node's scalar value as a color array.
     
     @param Name The name of the value to get.
     @param Default The default value to use if node does
     not exist.
     @return The value returned.
     */
    public Color[] Get(String Name, Color[] Default) throws Exception
    {
        Color[] Result = Default;
        STJSONReaderNode ChildNode = GetChildNode(Name);
        if(ChildNode != null)
        {
            Result = new Color[ChildNode.NumContent];
            for(int i = 0; i < ChildNode.NumContent; i++)
            {
                STJSONReaderNode ArrayNode = ChildNode.Values[i];
                // Each element must be a string Color.decode accepts, such as "#FF0000" or
                // "0xFF0000".
                Result[i] = Color.decode(ArrayNode.ScalarValue);
            }
        }
        return Result;
    }

    /**
     Not supported yet; throws an Exception when the node exists.
     
     @param Name The name of the value to get.
     @param Default The default value to use if node does
     not exist.
     @return The value returned.
     */
    public GregorianCalendar[] Get(String Name, GregorianCalendar[] Default) throws Exception
    {
        if(GetChildNode(Name) != null) throw new Exception("Need to add converting GregorianCalendar objects from strings");
        return Default;
    }

    /**
     Returns a node's scalar value as a two dimensional double array.
     
     @param Name The name of the value to get.
     @param Default The default value to use if node does
     not exist.
     @return The value returned.
     */
    public double[][] Get(String Name, double[][] Default) throws Exception
    {
        double[][] Result = Default;
        STJSONReaderNode ChildNode = GetChildNode(Name);
        if(ChildNode != null)
        {
            // The outer array's elements must themselves be arrays; each row takes its own length,
            // so ragged rows are kept as they are.
            Result = new double[ChildNode.NumContent][];
            for(int i = 0; i < ChildNode.NumContent; i++)
            {
                STJSONReaderNode ArrayNode = ChildNode.Values[i];
                Result[i] = new double[ArrayNode.NumContent];
                for(int j = 0; j < ArrayNode.NumContent; j++)
                {
                    STJSONReaderNode InnerArrayNode = ArrayNode.Values[j];
                    Result[i][j] = Double.parseDouble(InnerArrayNode.ScalarValue);
                }
            }
        }
        return Result;
    }

    /**
     Returns a node's scalar value as a two dimensional byte array.
     
     @param Name The name of the value to get.
     @param Default The default value to use if node does
     not exist.
     @return The value returned.
     */
    public byte[][] Get(String Name, byte[][] Default) throws Exception
    {
        byte[][] Result = Default;
        STJSONReaderNode ChildNode = GetChildNode(Name);
        if(ChildNode != null)
        {
            // Rows are sized independently, as in the other two-dimensional getters.
            Result = new byte[ChildNode.NumContent][];
            for(int i = 0; i < ChildNode.NumContent; i++)
            {
                STJSONReaderNode ArrayNode = ChildNode.Values[i];
                Result[i] = new byte[ArrayNode.NumContent];
                for(int j = 0; j < ArrayNode.NumContent; j++)
                {
                    STJSONReaderNode InnerArrayNode = ArrayNode.Values[j];
                    Result[i][j] = Byte.parseByte(InnerArrayNode.ScalarValue);
                }
            }
        }
        return Result;
    }

    /**
     Returns a node's scalar value as a two dimensional short array.
     
     @param Name The name of the value to get.
     @param Default The default value to use if node does
     not exist.
     @return The value returned.
     */
    public short[][] Get(String Name, short[][] Default) throws Exception
    {
        short[][] Result = Default;
        STJSONReaderNode ChildNode = GetChildNode(Name);
        if(ChildNode != null)
        {
            Result = new short[ChildNode.NumContent][];
            for(int i = 0; i < ChildNode.NumContent; i++)
            {
                STJSONReaderNode ArrayNode = ChildNode.Values[i];
                Result[i] = new short[ArrayNode.NumContent];
                for(int j = 0; j < ArrayNode.NumContent; j++)
                {
                    STJSONReaderNode InnerArrayNode = ArrayNode.Values[j];
                    Result[i][j] = Short.parseShort(InnerArrayNode.ScalarValue);
                }
            }
        }
        return Result;
    }

    /**
     Returns a node's scalar value as a two dimensional int array.
     
     @param Name The name of the value to get.
     @param Default The default value to use if node does
     not exist.
     @return The value returned.
     */
    public int[][] Get(String Name, int[][] Default) throws Exception
    {
        int[][] Result = Default;
        STJSONReaderNode ChildNode = GetChildNode(Name);
        if(ChildNode != null)
        {
            Result = new int[ChildNode.NumContent][];
            for(int i = 0; i < ChildNode.NumContent; i++)
            {
                STJSONReaderNode ArrayNode = ChildNode.Values[i];
                Result[i] = new int[ArrayNode.NumContent];
                for(int j = 0; j < ArrayNode.NumContent; j++)
                {
                    STJSONReaderNode InnerArrayNode = ArrayNode.Values[j];
                    Result[i][j] = Integer.parseInt(InnerArrayNode.ScalarValue);
                }
            }
        }
        return Result;
    }

    /**
     Returns a node's scalar value as a two dimensional float array.
     
     @param Name The name of the value to get.
     @param Default The default value to use if node does
     not exist.
     @return The value returned.
     */
    public float[][] Get(String Name, float[][] Default) throws Exception
    {
        float[][] Result = Default;
        STJSONReaderNode ChildNode = GetChildNode(Name);
        if(ChildNode != null)
        {
            Result = new float[ChildNode.NumContent][];
            for(int i = 0; i < ChildNode.NumContent; i++)
            {
                STJSONReaderNode ArrayNode = ChildNode.Values[i];
                Result[i] = new float[ArrayNode.NumContent];
                for(int j = 0; j < ArrayNode.NumContent; j++)
                {
                    STJSONReaderNode InnerArrayNode = ArrayNode.Values[j];
                    Result[i][j] = Float.parseFloat(InnerArrayNode.ScalarValue);
                }
            }
        }
        return Result;
    }


    /**
     Returns an STBase object with the given name from the properties array.
     
     @param NodeName The name of the object to get.
     @param ExistingObject An STBase object to use instead of creating a new one. If this value
     is not null, its properties will be read in.
     @return The STBase object read from the file.
     */
    public STBase Get(String NodeName, STBase ExistingObject) throws Exception
    {
        return GetObject(NodeName, ExistingObject);
    }

    /**
     Returns an STBase object with the given name from the properties array.
     If the object doesn't exist, the object passed in is returned.
     
     @param NodeName The name of the object to get.
     @param ExistingObject An STBase object to use instead of creating a new one. If this value
     is null, a new object will be created using the STFactory Manager.
     @return The STBase object read from the file.
     */
    public STBase GetObject(String NodeName, STBase ExistingObject) throws Exception
    {
        STBase Result = ExistingObject;
        STJSONReaderNode ChildNode = GetChildNode(NodeName);
        if(ChildNode != null)
        {
            // With no existing object, the class to create is read from the child's "STBase"
            // member, field "ClassName"; that member must exist. The properties are then read into
            // whichever object is used.
            if(Result == null)
            {
                STJSONReaderNode TheSTBaseNode = ChildNode.GetChildNode("STBase");
                String ContentClassName = TheSTBaseNode.Get("ClassName", "");
                Result = NewContentFromName(ContentClassName);
            }
            Result.ReadProperties(ChildNode);
        }
        return Result;
    }

    /**
     Returns a node's values as an STBase object array.
     
     @param NodeName The name of the object to get.
     @param CurrentValue The current value passed in to use.
     @param TheClass The class of the elements of the array.
     @return The value returned.
     */
    public STBase[] GetArray(String NodeName, STBase CurrentValue, Class TheClass) throws Exception
    {
        if(CurrentValue == null)
        {
            CurrentValue = (STBase)TheClass.newInstance();
        }
        STJSONReaderNode TheAreasArray = GetChildNode(NodeName);
        int NumAreas = TheAreasArray.GetNumContent();
        // Array.newInstance makes the result's runtime type TheClass[], so callers can cast it to
        // that array type.
        STBase[] Result = (STBase[])Array.newInstance(TheClass, NumAreas);
        for(int i = 0; i < NumAreas; i++)
        {
            STJSONReaderNode TheArrayEntry = TheAreasArray.GetChildNode(i);
            // Each element gets a new instance of TheClass, which needs a public no-argument
            // constructor, filled from the matching array entry. The named child must exist.
            Result[i] = (STBase)TheClass.newInstance();
            Result[i].ReadProperties(TheArrayEntry);
        }
        return Result;
    }

    /**
     Creates the content for an STObject from the stored content class name.

     @param TheContentsClassName The name of the class to create.
     @return The new object created.
     **/
    public static STBase NewContentFromName(String TheContentsClassName) throws Exception
    {
        STBase Result = null;
        if(TheContentsClassName == null)
        {
            throw new Exception("Sorry, TheContentsClassName cannot be null");
        }
        // Any failure inside STFactory.New is reported as one exception naming the class.
        try
        {
            Result = STFactory.New(TheContentsClassName);
        }
        catch(Exception e)
        {
            throw new Exception("Sorry, could not intialize class " + TheContentsClassName);
        }
        return Result;
    }
}
