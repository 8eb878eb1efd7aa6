/*
 * Keeps named settings as string pairs in a fixed-size two-column array, sized by whichever
 * constructor built the instance. The typed Add overloads turn values into strings and store them
 * under the key "SimpleClassName_Name". Booleans are stored as "1"/"0", enums by constant name,
 * and arrays and colours through STStringUtil. The typed Get overloads look up that composite key,
 * fall back to the bare name, and parse the string back. If neither key exists, each getter works
 * from its default, so a value written by one class can be read back by the same class with the
 * same setting name.
 */
package com.ZalviVik.Base;

import com.ZalviVik.Table.STColumn;
import com.ZalviVik.Utility.STStringUtil;

import java.awt.Color;
import java.util.GregorianCalendar;

import org.xml.sax.Attributes;

public class STProperties extends STBase
    {

    /**
     * Each row holds the name in column 0 and the value in column 1, and only rows below
     * NumProperties are filled. The array never grows, so callers must add no more settings than
     * the capacity the constructor chose.
     */
    private String[][] TheProperties = null;
    /**
     * Count of filled rows, which is also the index of the next free row used by Add.
     */
    private int NumProperties = 0;

    /**
     * Linear search that compares names exactly, including case. The Index == -1 loop condition
     * stops at the first match, and -1 is returned when nothing matches.
     */
    private int GetIndex(String Name)
        {
        int Index = -1;
        for (int i = 0 ; i < NumProperties && Index == -1; i++)
            {
            if (TheProperties[i][0].equals(Name))Index = i;
            }
        return Index;
        }


    /**
     * For class STFoo and name "Width", tries "STFoo_Width" first and then plain "Width", so bare
     * names loaded from XML attributes or parameter strings still satisfy class-scoped lookups.
     * When neither key exists, Default is returned as given, including null.
     */
    private String GetValue(Class TheClass, String Name, String Default)
        {
        String Value = Default;
        
        String CompositeName = TheClass.getSimpleName()+"_"+Name;
        int Index = GetIndex(CompositeName);
       
        // fall back to the name without the class prefix
        if (Index == -1) Index = GetIndex(Name);
        if (Index != -1)Value = TheProperties[Index][1];
        
        return Value;
        }

    @Override
    public void WriteProperties(STJSONWriter TheWriter) throws Exception
        {
        super.WriteProperties(TheWriter);
        TheWriter.OpenObject("STProperties");
        TheWriter.CloseObject();
        }

    @Override
    public void ReadProperties(STJSONReaderNode ParentNode) throws Exception
        {
        super.ReadProperties(ParentNode);

        ParentNode.GetChildNode("STProperties");

        }

    @Override
    public void GetProperties(STProperties TheSettings) throws Exception
        {
        }

    @Override
    public void SetProperties(STProperties TheSettings) throws Exception
        {
        }

    /**
     * Empty set with room for 100 settings.
     */
    public STProperties()
        {
        TheProperties = new String[100][2];
        }

    /**
     * One row per attribute, keyed by the attribute's local name without any class prefix.
     * Repeated local names make Add throw.
     */
    public STProperties(Attributes TheXMLAttributes) throws Exception
        {
        TheProperties = new String[TheXMLAttributes.getLength()][2];
        for (int i = 0; i < TheXMLAttributes.getLength(); i++)
            {
            String Name = TheXMLAttributes.getLocalName(i);
            String Value = TheXMLAttributes.getValue(i);
            Add(Name,Value);
            }
        }

   
    /**
     * Each entry must contain '=' and a non-empty value, or the indexing below throws. Only the
     * text between the first and second '=' is kept, so "Title=a=b" stores "a". Example: " Width =
     * 'abc' " becomes name "Width" and value "abc".
     */
    public STProperties(String[] Parameters,int NumParameters) throws Exception
        {
        TheProperties = new String[NumParameters][2];
        for (int i = 0; i < NumParameters; i++)
            {
            String[] Temp = Parameters[i].split("=");
            
            String Name = Temp[0];
            String Value = Temp[1];
            Name = Name.trim();
            Value = Value.trim();
            // strip surrounding single or double quotes
            if (Value.charAt(0) == '\'')Value = Value.substring(1);
            if (Value.charAt(Value.length() - 1) == '\'')Value = Value.substring(0,Value.length() - 1);
            if (Value.charAt(0) == '\"')Value = Value.substring(1);
            if (Value.charAt(Value.length() - 1) == '\"')Value = Value.substring(0,Value.length() - 1);
            
            Add(Name,Value);
            }
        }

    /**
     * Rejects a name that is already stored and otherwise appends at row NumProperties. Prefixed
     * and bare names are distinct keys, so "STFoo_Width" and "Width" can both be present.
     */
    private void Add(String Name,String Value) throws Exception
        {
        for (int i = 0;i < NumProperties; i++)
            {
            if (TheProperties[i][0].equals(Name)) throw new Exception("Sorry, this setting is already set");
            }

        TheProperties[NumProperties][0] = Name;
        TheProperties[NumProperties][1] = Value;
        NumProperties++;
        }

    /**
     * Every public Add funnels through here. For example, class STFoo with name "Width" is stored
     * as "STFoo_Width".
     */
    public void Add(Class TheClass,String Name,String Value) throws Exception
        {
        Name = TheClass.getSimpleName()+"_"+Name;
        Add(Name,Value);
        }

    /**
     * Stored as "1" or "0"; the boolean Get accepts "1" or "true" as true.
     */
    public void Add(Class TheClass,String Name,boolean Value) throws Exception
        {
        String Temp;
        if (Value == true)Temp = "1";
        else Temp = "0";
        Add(TheClass,Name,Temp);
        }

    public void Add(Class TheClass,String Name,int Value) throws Exception
        {
        String Temp = Integer.toString(Value);
        Add(TheClass,Name,Temp);
        }

    public void Add(Class TheClass,String Name,long Value) throws Exception
        {
        String Temp = Long.toString(Value);
        Add(TheClass,Name,Temp);
        }

    public void Add(Class TheClass,String Name,double Value) throws Exception
    {
        String Temp = Double.toString(Value);
        Add(TheClass,Name,Temp);
    }

    public void Add(Class TheClass,String Name,Color Value) throws Exception
    {
        String Temp = STStringUtil.ToString(Value);
        Add(TheClass,Name,Temp);
    }
    
    /**
     * Stores Value.toString(), so a null Value throws NullPointerException. GetObject reads it
     * back by matching toString() against a list of candidates.
     */
    public void AddObject(Class TheClass,String Name,Object Value) throws Exception
    {
        Add(TheClass,Name,Value.toString());
    }
    
    public void Add(Class TheClass,String Name,boolean[] Value) throws Exception
        {
        String Temp = STStringUtil.ToString(Value);
        Add(TheClass,Name,Temp);
        }

    public void Add(Class TheClass,String Name,byte[] Value) throws Exception
    {
        String Temp = STStringUtil.ToString(Value);
        Add(TheClass,Name,Temp);
    }

    public void Add(Class TheClass,String Name,short[] Value) throws Exception
    {
        String Temp = STStringUtil.ToString(Value);
        Add(TheClass,Name,Temp);
    }

    public void Add(Class TheClass,String Name,int[] Value) throws Exception
    {
        String Temp = STStringUtil.ToString(Value);
        Add(TheClass,Name,Temp);
    }

    public void Add(Class TheClass,String Name,long[] Value) throws Exception
    {
        String Temp = STStringUtil.ToString(Value);
        Add(TheClass,Name,Temp);
    }

    public void Add(Class TheClass,String Name,double[] Value) throws Exception
    {
        String Temp = STStringUtil.ToString(Value);
        Add(TheClass,Name,Temp);
    }

    public void Add(Class TheClass,String Name,float[] Value) throws Exception
    {
        String Temp = STStringUtil.ToString(Value);
        Add(TheClass,Name,Temp);
    }

    public void Add(Class TheClass,String Name,String[] Value,String Delimiter) throws Exception
    {
        String Temp = STStringUtil.ToString(Value,Delimiter);
        Add(TheClass,Name,Temp);
    }
    
    public void Add(Class TheClass,String Name,GregorianCalendar[] Value) throws Exception
    {
        String Temp = STStringUtil.ToString(Value);
        Add(TheClass,Name,Temp);
    }
       
    public void Add(Class TheClass,String Name,STColumn.COLUMN_TYPE[] Value) throws Exception
    {
        String Temp = STColumn.ToString(Value);
        Add(TheClass,Name,Temp);
    }
    
    /**
     * Stored as a four-element double array in the order xmin, ymax, width, height. Get(STBounds)
     * passes the elements to the STBounds constructor in that same order.
     */
    public void Add(Class TheClass,String Name,STBounds Value) throws Exception
        {
        double[] Temp = new double[4];
        Temp[0] = Value.GetXMin();
        Temp[1] = Value.GetYMax();
        Temp[2] = Value.GetWidth();
        Temp[3] = Value.GetHeight();
        Add(TheClass,Name,Temp);
        }
    
    /**
     * A null associate stores nothing, so a later Get sees the key as absent. Otherwise only the
     * associate's integer ID is stored.
     */
    public void Add(Class TheClass,String Name,STAssociate Value) throws Exception
        {
            if(Value != null)
            {
                int AssociateID = Value.GetID();
                Add(TheClass,Name,AssociateID);
            } 
        }

    /**
     * A null enum stores nothing. Otherwise the constant's name() is stored, which is the form
     * Enum.valueOf expects when reading it back.
     */
    public void Add(Class TheClass,String Name,Enum Value) throws Exception
    {
        if(Value != null)
        {
            String Temp = Value.name();
            Add(TheClass,Name,Temp);
        }
    }

    /**
     * Joins every pair as name='value' followed by a space, for example "A='1' B='x' ". With no
     * settings the result is "".
     */
    public String Get()
        {
        String Temp = "";
        for (int i = 0;i < NumProperties; i++)
            {
            Temp += TheProperties[i][0]+"='"+TheProperties[i][1]+"' ";
            }
        return Temp;
        }
    
    public String Get(Class TheClass, String Name,String Default) throws Exception
        {
        return GetValue(TheClass,Name,Default);
        }

    /**
     * The default is turned into "true" or "false" and reaches the test below when the key is
     * missing. Any stored text other than "true" or "1", such as "yes" or "TRUE", yields false.
     */
    public boolean Get(Class TheClass,String Name,boolean Default)
        {
        boolean Temp = Default;
        String Value = GetValue(TheClass,Name,Boolean.toString(Default));
        if (Value.equals("true") || Value.equals("1"))Temp = true;
        else
            {
            Temp = false;
            }
        return Temp;
        }


    /**
     * The default goes through Integer.toString and then the same ParseInt call as a stored value,
     * so both paths are parsed identically.
     */
    public int Get(Class TheClass, String Name,int Default) throws Exception
        {
        int Result = 0;
        String Value = GetValue(TheClass,Name,Integer.toString(Default));
        Result = STStringUtil.ParseInt(Value, false);
        return Result;
        }

    /**
     * Reads through the double overload and narrows the result to float.
     */
    public float Get(Class TheClass, String Name,float Default) throws Exception 
        {
        return (float)Get(TheClass,Name,(double)Default);
        }

    public double Get(Class TheClass, String Name,double Default) throws Exception
        {
        double Result = 0;
        String Value = GetValue(TheClass,Name,Double.toString(Default));
        Result = STStringUtil.ParseDouble(Value, false);
        return Result;
        }

    /**
     * The value must split on commas into exactly three parts, which are parsed as the red, green
     * and blue integers of a new Color. Any other part count leaves the default.
     */
    public Color Get(Class TheClass, String Name, Color Default) throws Exception
        {
        Color Result = Default;
        String Value = GetValue(TheClass,Name,STStringUtil.ToString(Result));
        if (Value != null)
            {
            String[] Values = Value.split(",");
            if (Values != null && Values.length == 3)
                {
                Result = new Color(STStringUtil.ParseInt(Values[0], false),
                        STStringUtil.ParseInt(Values[1], false),
                        STStringUtil.ParseInt(Values[2], false));
                }
            }
        return Result;
        }

    /**
     * Returns the candidate whose toString() equals the stored text. Because the loop does not
     * stop, the last match wins, and null candidates are skipped. Default must be non-null, since
     * its toString() is used as the fallback text.
     */
    public Object GetObject(Class TheClass, String Name, Object[] Values,Object Default)
        {
        Object Result = Default;
        String Value = GetValue(TheClass,Name,Default.toString());
        for (int i = 0; i < Values.length; i++)
            {
            if (Values[i] != null && Values[i].toString().equals(Value))Result = Values[i];
            }
        return Result;
        }
    
    /**
     * When the key is missing, the default is formatted by STStringUtil.ToString and parsed back
     * by the same parser used for stored text. The array getters below follow this pattern.
     */
    public boolean[] GetBooleanArray(Class TheClass,String Name,boolean[] Default) throws Exception 
        {
        boolean[] Result = Default;
 
        String Value = GetValue(TheClass,Name,STStringUtil.ToString(Default));
        if (Value != null)
            {
            Result = STStringUtil.ParseBooleanArray(Value, false);
            }
        return Result;
        }

    public byte[] Get(Class TheClass,String Name,byte[] Default) throws Exception 
        {
        byte[] Result = Default;
        String Value = GetValue(TheClass,Name,STStringUtil.ToString(Default));
        if (Value != null)
            {
            Result = STStringUtil.ParseByteArray(Value, false);
            }
        return Result;
        }

    public short[] Get(Class TheClass,String Name,short[] Default) throws Exception 
        {
        short[] Result = Default;
        String Value = GetValue(TheClass,Name,STStringUtil.ToString(Default));
        if (Value != null)
            {
            Result = STStringUtil.ParseShortArray(Value, false);
            }
        return Result;
        }

    public int[] Get(Class TheClass,String Name,int[] Default) throws Exception 
        {
        int[] Result = Default;
        String Value = GetValue(TheClass,Name,STStringUtil.ToString(Default));
        if (Value != null)
            {
            Result = STStringUtil.ParseIntArray(Value, false);
            }
        return Result;
        }

    public long[] Get(Class TheClass,String Name,long[] Default) throws Exception 
        {
        long[] Result = Default;
        String Value = GetValue(TheClass,Name,STStringUtil.ToString(Default));
        if (Value != null)
            {
            Result = STStringUtil.ParseLongArray(Value, false);
            }
        return Result;
        }

    public float[] Get(Class TheClass,String Name,float[] Default) throws Exception 
        {
        float[] Result = Default;
        String Value = GetValue(TheClass,Name,STStringUtil.ToString(Default));
        if (Value != null)
            {
            Result = STStringUtil.ParseFloatArray(Value, false);
            }
        return Result;
        }

    public double[] Get(Class TheClass,String Name,double[] Default) throws Exception 
        {
        double[] Result = Default;
        String Value = GetValue(TheClass,Name,STStringUtil.ToString(Default));
        if (Value != null)
            {
            Result = STStringUtil.ParseDoubleArray(Value, false);
            }
        return Result;
        }

    public String[] Get(Class TheClass,String Name,String Delimiter,String[] Default) throws Exception
        {
        String[] Result = Default;
        String Value = GetValue(TheClass,Name,STStringUtil.ToString(Default,Delimiter));
        if (Value != null) Result = STStringUtil.ParseStringArray(Value,Delimiter,false);
        return Result;
        }
    
    public GregorianCalendar[] Get(Class TheClass,String Name,GregorianCalendar[] Default) throws Exception
        {
        GregorianCalendar[] Result = Default;
        String Value = GetValue(TheClass,Name,STStringUtil.ToString(Default));
        if (Value != null) Result = STStringUtil.ParseDateArray(Value,false);
        return Result;
        }
          
    public STColumn.COLUMN_TYPE[] Get(Class TheClass,String Name,STColumn.COLUMN_TYPE[] Default) throws Exception
        {
        STColumn.COLUMN_TYPE[] Result = Default;
        String Value = GetValue(TheClass,Name,STColumn.ToString(Default));
        if (Value != null) Result = STStringUtil.ParseColumnTYPEArray(Value,false);
        return Result;
        }
    
    /**
     * Passing null as the fallback makes a missing key detectable here. When the key is present,
     * it is re-read as four doubles (xmin, ymax, width, height, as written by Add). Otherwise
     * Default is returned unchanged.
     */
    public STBounds Get(Class TheClass,String Name,STBounds Default) throws Exception
        {
        String Value = GetValue(TheClass,Name,null);
        if (Value != null)
            {
            double[] Temp = Get(TheClass,Name,new double[4]);
            if (Temp != null) 
                {
                Default = new STBounds(Temp[0],Temp[1],Temp[2],Temp[3]);
                }
            }
        return Default;
        }
    
    /**
     * A missing key yields -1, and so does a stored ID of -1; both return Default. Otherwise
     * NewAssociate is registered under the stored ID and returned in its place, so NewAssociate
     * must be non-null in that case.
     */
    public STAssociate Get(Class TheClass,String Name,STAssociate Default,STAssociate NewAssociate) throws Exception
        {
        int AssociateID = Get(TheClass,Name,-1);

        if (AssociateID != -1)
            {
            Default = NewAssociate;
            Default.Register(AssociateID);
            }
        
        return Default;
        }

    /**
     * The enum type comes from Default, so Default must be non-null. A stored name that matches no
     * constant exactly makes Enum.valueOf throw IllegalArgumentException.
     */
    public Enum Get(Class TheClass,String Name,Enum Default) throws Exception
        {
        String Value = GetValue(TheClass,Name,null);
        if(Value != null) Default = Enum.valueOf(Default.getDeclaringClass(),Value);
        return Default;
        }
    
    /**
     * Typical supplies the enum type here, so Default may be null and is returned as is when the
     * key is missing.
     */
    public Enum Get(Class TheClass,String Name,Enum Default,Enum Typical) throws Exception
        {
        String Value = GetValue(TheClass,Name,null);
        if(Value != null) Default = Enum.valueOf(Typical.getDeclaringClass(),Value);
        return Default;
        }

    }
