package com.ZalviVik.Base;

import com.ZalviVik.Table.STColumn;
import com.ZalviVik.Utility.STStringUtil;

import java.awt.Color;
import java.util.GregorianCalendar;

import org.xml.sax.Attributes;

/**
 * Stores named property values of a class.
 * 
 */
public class STProperties extends STBase
{
	/**
	 * Each row holds a name in column 0 and its value in column 1; only the first NumProperties
	 * rows are filled, and the array never grows.
	 */
	private String[][] TheProperties = null;
	private int NumProperties = 0;

	/**
	 * Linear search over the filled rows; returns the first matching row, or -1 when the name is
	 * absent or the store is empty.
	 */
	private int GetIndex(String Name) 
	{
		int Index = -1;
		
		for (int i = 0; (i < NumProperties) && (Index == -1); i++)
		{
			if (TheProperties[i][0].equals(Name))
			{
				Index = i;
			}
		}
		
		return(Index);
	}
	
	/**
	 * Falls back to the bare name, then to Default; Default may be null, in which case a missing
	 * property returns null.
	 */
	private String GetValue(Class TheClass, String Name, String Default)
	{
		String Value = Default;
		
		// A name stored as "ClassName_Name" takes priority over the bare name, so a value meant
		// for one class wins over a shared one.
		String CompositeName = TheClass.getSimpleName() + "_" + Name;
		int Index = GetIndex(CompositeName);
		
        // If we can't find it with the composite name, try and just find the name
        if (Index == -1) Index = GetIndex(Name);
		
        // If still not found, just use the default
		if (Index != -1) Value = TheProperties[Index][1];
		
		return(Value);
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
	
	/** Default constructor */
	public STProperties()
	{
		// Initialize the properties
		TheProperties = new String[100][2];
	}
	
	/**
	 * Constructor from XML attributes
	 * 
	 * @param TheXMLAttributes	The XML attributes to convert
	 * @throws Exception		If some of the properties are set twice
	 */
	public STProperties(Attributes TheXMLAttributes) throws Exception
	{
		// Initialize the properties to the size of the attributes, we should never have more properties than attributes
		TheProperties = new String[TheXMLAttributes.getLength()][2];
		
		// Each attribute is stored under its local name, so two attributes with the same local
		// name make Add throw.
		for (int i = 0; i < TheXMLAttributes.getLength(); i++)
		{
			// Get the name and value of this attribute
			String Name = TheXMLAttributes.getLocalName(i);
			String Value = TheXMLAttributes.getValue(i);
			
			// Add these settings
			Add(Name, Value);
		}
	}
	
	/**
	 * Constructor from name=value strings
	 * 
	 * @param Parameters		The name=value strings to convert to properties
	 * @param NumParameters		The number of parameters to use
	 * @throws Exception		If some of the properties are set twice
	 */
	public STProperties(String[] Parameters, int NumParameters) throws Exception
	{
		// Initialize the properties to the size of the parameters, we should never have more properties than parameters
		TheProperties = new String[NumParameters][2];
		
		// Loop through all the parameters
		for (int i = 0; i < NumParameters; i++)
		{
			// Split the parameter
			String[] Temp = Parameters[i].split("=");

			// Get the name and value for this parameter
			String Name = Temp[0];
			// A parameter without "=" has no second element and throws here; anything after a
			// second "=" is dropped by split.
			String Value = Temp[1];
			
			// Remove any extra spaces if they are there
			Name = Name.trim();
			// An empty value after trimming makes the charAt(0) check below throw.
			Value = Value.trim();
			
			// See if there is a beginning quote
			if (Value.charAt(0) == '\'') Value = Value.substring(1);
			
			// See if there is a ending quote
			if (Value.charAt(Value.length() - 1) == '\'') Value = Value.substring(0, Value.length() - 1);
			
			// See if there is a beginning double quote
			if (Value.charAt(0) == '"') Value = Value.substring(1);
			
			// See if there is a ending double quote
			if (Value.charAt(Value.length() - 1) == '"') Value = Value.substring(0, Value.length() - 1);
		
			// Add in these properties
			Add(Name, Value);
		}
	}
	
	/**
	 * Rejects a name that is already present, so every name appears at most once; throws when the
	 * array is full because it is never resized.
	 */
	private void Add(String Name, String Value) throws Exception
	{
		// Make sure that the setting isn't already set
		for (int i = 0; i < NumProperties; i++)
		{
			if (TheProperties[i][0].equals(Name)) throw new Exception("Sorry, this setting is already set");
		}
		
		// Add in the name and value
		TheProperties[NumProperties][0] = Name;
		TheProperties[NumProperties][1] = Value;
		NumProperties++;
	}
	
	public void Add(Class TheClass, String Name, String Value) throws Exception
	{
		// Prefixes the simple class name, e.g. class STReport and name "Color" give
		// "STReport_Color", the first key GetValue tries.
		Name = TheClass.getSimpleName() + "_" + Name;
		Add(Name, Value);
	}
	
	public void Add(Class TheClass, String Name, boolean Value) throws Exception
	{
		String Temp;
		
		// Booleans are stored as "1" or "0"; the boolean Get accepts these as well as "true".
		if (Value) 
			Temp = "1";
		else
			Temp = "0";
		
		Add(TheClass, Name, Temp);
	}

	public void Add(Class TheClass, String Name, int Value) throws Exception
	{
		String Temp = Integer.toString(Value);
		Add(TheClass, Name, Temp);
	}

	public void Add(Class TheClass, String Name, long Value) throws Exception
	{
		String Temp = Long.toString(Value);
		Add(TheClass, Name, Temp);
	}

	public void Add(Class TheClass, String Name, double Value) throws Exception
	{
		String Temp = Double.toString(Value);
		Add(TheClass, Name, Temp);
	}
	
	public void Add(Class TheClass, String Name, Color Value) throws Exception
	{
		String Temp = STStringUtil.ToString(Value);
		Add(TheClass, Name, Temp);
	}
	
	public void AddObject(Class TheClass, String Name, Object Value) throws Exception
	{
		Add(TheClass, Name, Value.toString());
	}
	
	public void Add(Class TheClass, String Name, boolean[] Value) throws Exception
	{
		String Temp = STStringUtil.ToString(Value);
		Add(TheClass, Name, Temp);
	}

	public void Add(Class TheClass, String Name, byte[] Value) throws Exception
	{
		String Temp = STStringUtil.ToString(Value);
		Add(TheClass, Name, Temp);
	}

	public void Add(Class TheClass, String Name, short[] Value) throws Exception
	{
		String Temp = STStringUtil.ToString(Value);
		Add(TheClass, Name, Temp);
	}

	public void Add(Class TheClass, String Name, int[] Value) throws Exception
	{
		String Temp = STStringUtil.ToString(Value);
		Add(TheClass, Name, Temp);
	}
	
	public void Add(Class TheClass, String Name, long[] Value) throws Exception
	{
		String Temp = STStringUtil.ToString(Value);
		Add(TheClass, Name, Temp);
	}

	public void Add(Class TheClass, String Name, double[] Value) throws Exception
	{
		String Temp = STStringUtil.ToString(Value);
		Add(TheClass, Name, Temp);
	}
	
	public void Add(Class TheClass, String Name, float[] Value) throws Exception
	{
		String Temp = STStringUtil.ToString(Value);
		Add(TheClass, Name, Temp);
	}
	
	public void Add(Class TheClass, String Name, String[] Value, String Delimiter) throws Exception
	{
		String Temp = STStringUtil.ToString(Value, Delimiter);
		Add(TheClass, Name, Temp);
	}
	
	public void Add(Class TheClass, String Name, GregorianCalendar[] Value) throws Exception
	{
		String Temp = STStringUtil.ToString(Value);
		Add(TheClass, Name, Temp);
	}
	
	public void Add(Class TheClass, String Name, STColumn.COLUMN_TYPE[] Value) throws Exception
	{
		String Temp = STColumn.ToString(Value);
		Add(TheClass, Name, Temp);
	}

	public void Add(Class TheClass, String Name, STBounds Value) throws Exception
	{
        // Stored as XMin, YMax, Width, Height; the STBounds Get passes the four values back to the
        // constructor in the same order.
        double[] Temp = { Value.GetXMin(), Value.GetYMax(), Value.GetWidth(), Value.GetHeight() };
		Add(TheClass, Name, Temp);
	}
	
	public void Add(Class TheClass, String Name, STAssociate Value) throws Exception
	{
		// A null associate or enum adds nothing, so a later Get returns its default.
		if (Value != null)
		{
			int AssociateID = Value.GetID();
			
			Add(TheClass, Name, AssociateID);
		}
	}

	public void Add(Class TheClass, String Name, Enum Value) throws Exception
	{
		if (Value != null)
		{
			String Temp = Value.name();
			Add(TheClass, Name, Temp);
		}
	}
	
	/**
	 * Builds "name='value' " for every property, each entry followed by a space, the same shape
	 * the name=value constructor reads back.
	 */
	public String Get()
	{
		String Temp = "";
		
		for (int i = 0; i < NumProperties; i++)
		{
			Temp += TheProperties[i][0] + "='" + TheProperties[i][1] + "' ";
		}
		
		return(Temp);
	}
	
	public String Get(Class TheClass, String Name, String Default) throws Exception
	{
		String Value = GetValue(TheClass, Name, Default);
		return(Value);
	}
	
	/**
	 * Any stored value other than "true" or "1" reads as false, including "0" and "false".
	 */
	public boolean Get(Class TheClass, String Name, boolean Default)
	{
		boolean Temp = Default;

		// Get the value from the settings
		String Value = GetValue(TheClass, Name, Boolean.toString(Default));
		
		// See if the value is either a "true" or a "1"
		if (Value.equals("true") || Value.equals("1"))
		{
			Temp = true;		
		}
		else
		{
			Temp = false;
		}
		
		return(Temp);
	}
	
	public int Get(Class TheClass, String Name, int Default) throws Exception
	{
		int Result = 0;
		
		String Value = GetValue(TheClass, Name, Integer.toString(Default));
		
		// Convert the value to an integer
		Result = STStringUtil.ParseInt(Value, false);
		
		return(Result);
	}
	
	/**
	 * Reads through the double overload and narrows the result, so precision beyond float is lost.
	 */
	public float Get(Class TheClass, String Name, float Default) throws Exception
	{
		return((float)Get(TheClass, Name, (double)Default));
	}
	
	public double Get(Class TheClass, String Name, double Default) throws Exception
	{
		double Result = (double)0.0;
		
		String Value = GetValue(TheClass, Name, Double.toString(Default));
		
		// Convert the value to a double
		Result = STStringUtil.ParseDouble(Value, false);
		
		return(Result);
	}
	
	public Color Get(Class TheClass, String Name, Color Default) throws Exception
	{
		Color Result = Default;
		
		String Value = GetValue(TheClass, Name, STStringUtil.ToString(Result));
		
		// Convert the value to a color
		if (Value != null)
		{
			String[] Values = Value.split(",");
			
			// Only a value with exactly three comma-separated parts is read as red, green and
			// blue; any other shape returns Default.
			if ((Values != null) && (Values.length == 3))
			{
				Result = new Color(STStringUtil.ParseInt(Values[0], false), STStringUtil.ParseInt(Values[1], false), STStringUtil.ParseInt(Values[2], false));
			}
		}
		
		return(Result);
	}
	
	/**
	 * Matches by toString(); when several entries match, the last one wins. Default must not be
	 * null because its text is the fallback.
	 */
	public Object GetObject(Class TheClass, String Name, Object[] Values, Object Default)
	{
		Object Result = Default;
		
		String Value = GetValue(TheClass, Name, Default.toString());
		
		// Try and find a match in the value
		for (int i = 0; i < Values.length; i++)
		{
			if ((Values[i] != null) && Values[i].toString().equals(Value))
			{
				Result = Values[i];
			}
		}
		
		return(Result);
	}
	
	public boolean[] GetBooleanArray(Class TheClass, String Name, boolean[] Default) throws Exception
	{
		boolean[] Result = Default;
		
		String Value = GetValue(TheClass, Name, STStringUtil.ToString(Default));
		
		// Convert the value to an array
		if (Value != null)
		{
			Result = STStringUtil.ParseBooleanArray(Value, false);
		}
		
		return(Result);
	}
	
	public byte[] Get(Class TheClass, String Name, byte[] Default) throws Exception
	{
		byte[] Result = Default;
		
		String Value = GetValue(TheClass, Name, STStringUtil.ToString(Default));
		
		// Convert the value to an array
		if (Value != null)
		{
			Result = STStringUtil.ParseByteArray(Value, false);
		}
		
		return(Result);
	}
	
	public short[] Get(Class TheClass, String Name, short[] Default) throws Exception
	{
		short[] Result = Default;
		
		String Value = GetValue(TheClass, Name, STStringUtil.ToString(Default));
		
		// Convert the value to an array
		if (Value != null)
		{
			Result = STStringUtil.ParseShortArray(Value, false);
		}
		
		return(Result);
	}
	
	public int[] Get(Class TheClass, String Name, int[] Default) throws Exception
	{
		int[] Result = Default;
		
		String Value = GetValue(TheClass, Name, STStringUtil.ToString(Default));
		
		// Convert the value to an array
		if (Value != null)
		{
			Result = STStringUtil.ParseIntArray(Value, false);
		}
		
		return(Result);
	}
	
	public long[] Get(Class TheClass, String Name, long[] Default) throws Exception
	{
		long[] Result = Default;
		
		String Value = GetValue(TheClass, Name, STStringUtil.ToString(Default));
		
		// Convert the value to an array
		if (Value != null)
		{
			Result = STStringUtil.ParseLongArray(Value, false);
		}
		
		return(Result);
	}
	
	public float[] Get(Class TheClass, String Name, float[] Default) throws Exception
	{
		float[] Result = Default;
		
		String Value = GetValue(TheClass, Name, STStringUtil.ToString(Default));
		
		// Convert the value to an array
		if (Value != null)
		{
			Result = STStringUtil.ParseFloatArray(Value, false);
		}
		
		return(Result);
	}
	
	public double[] Get(Class TheClass, String Name, double[] Default) throws Exception
	{
		double[] Result = Default;
		
		String Value = GetValue(TheClass, Name, STStringUtil.ToString(Default));
		
		// Convert the value to an array
		if (Value != null)
		{
			Result = STStringUtil.ParseDoubleArray(Value, false);
		}
		
		return(Result);
	}
	
	public String[] Get(Class TheClass, String Name, String Delimiter, String[] Default) throws Exception
	{
		String[] Result = Default;
		
		String Value = GetValue(TheClass, Name, STStringUtil.ToString(Default, Delimiter));
		
		// Convert the value to an array
		if (Value != null)
		{
			Result = STStringUtil.ParseStringArray(Value, Delimiter, false);
		}
		
		return(Result);
	}
	
	public GregorianCalendar[] Get(Class TheClass, String Name, GregorianCalendar[] Default) throws Exception
	{
		GregorianCalendar[] Result = Default;
		
		String Value = GetValue(TheClass, Name, STStringUtil.ToString(Default));
		
		// Convert the value to an array
		if (Value != null)
		{
			Result = STStringUtil.ParseDateArray(Value, false);
		}
		
		return(Result);
	}
		
	public STColumn.COLUMN_TYPE[] Get(Class TheClass, String Name, STColumn.COLUMN_TYPE[] Default) throws Exception
	{
		STColumn.COLUMN_TYPE[] Result = Default;
		
		String Value = GetValue(TheClass, Name, STColumn.ToString(Default));
		
		// Convert the value to an array
		if (Value != null)
		{
			Result = STStringUtil.ParseColumnTYPEArray(Value, false);
		}
		
		return(Result);
	}
	
	public STBounds Get(Class TheClass, String Name, STBounds Default) throws Exception
	{
        // The null default tells whether the property exists, so Default comes back unchanged when
        // it is missing.
        String Value = GetValue(TheClass, Name, null);
		
		// Convert the value to an array of doubles
		if (Value != null)
		{
            // Reads the same key again as a double array; the placeholder default is never used
            // because the value is known to exist.
            double[] Temp = Get(TheClass, Name, new double[4]);
                        			
			// Create the bounds from the array of doubles
			if (Temp != null)
			{
				Default = new STBounds(Temp[0], Temp[1], Temp[2], Temp[3]);
			}
		}
		
		return(Default);
	}
	
	public STAssociate Get(Class TheClass, String Name, STAssociate Default, STAssociate NewAssociate) throws Exception
	{
		// An ID of -1 means no stored associate; otherwise NewAssociate is registered with that ID
		// and returned in place of Default.
		int AssociateID = Get(TheClass, Name, -1);
		
		if (AssociateID != -1)
		{
			Default = NewAssociate;
			Default.Register(AssociateID);			
		}
		
		return(Default);
	}

	public Enum Get(Class TheClass, String Name, Enum Default) throws Exception
	{
		// Get the string representation of the value for this property
        String Value = GetValue(TheClass, Name, null);
		
		// Convert the value to an enum using the class of the default value
		if (Value != null)
		{			
			// Default fixes the enum type, so it must not be null once a value is present; an
			// unknown name makes valueOf throw.
			Default = Enum.valueOf(Default.getDeclaringClass(), Value);
		}
		
		return(Default);
	}

	public Enum Get(Class TheClass, String Name, Enum Default, Enum Typical) throws Exception
	{
		// Get the string representation of the value for this property
        String Value = GetValue(TheClass, Name, null);
		
		// Convert the value to an enum using the class of the typical value
		if (Value != null)
		{			
			// Typical fixes the enum type, which lets Default be null.
			Default = Enum.valueOf(Typical.getDeclaringClass(), Value);
		}
		
		return(Default);
	}
}
