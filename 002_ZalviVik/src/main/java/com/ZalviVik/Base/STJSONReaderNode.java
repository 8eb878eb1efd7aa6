/*
 * A node of a parsed JSON tree, holding a value type, an optional scalar text, an optional name
 * and a growable array of child nodes. The typed Get overloads find a child by name with a linear
 * scan, where the first match wins, and convert its ScalarValue or its children into Java values;
 * they return the caller's default only when no child of that name exists. Array getters walk the
 * named node's children in order, and the 2-D getters walk two levels. GetObject and GetArray pass
 * child nodes to STBase.ReadProperties, after creating instances through STFactory or reflection.
 * Children must go through AddNode so NumContent matches the filled slots of Values.
 */
package com.ZalviVik.Base;

import com.ZalviVik.Utility.STStringUtil;

import java.awt.Color;
import java.lang.reflect.Array;
import java.time.LocalDateTime;
import java.util.GregorianCalendar;

public class STJSONReaderNode {
	/**
	 * Tested against TRUE and FALSE by the boolean getter; the boolean value is carried here, not
	 * in ScalarValue.
	 */
	public STJSONReader.VALUE_TYPE ValueType = null;
	/**
	 * Backing store for children; only the first NumContent slots are filled, and it stays null
	 * until the first AddNode.
	 */
	public STJSONReaderNode[] Values = null;
	private int NumContent = 0;
	public String ScalarValue;
	public String TheName;
	
	public int GetNumContent() {
		return NumContent;
	}
	
	/**
	 * Appends and returns the new child's index, so the first add returns 0. Duplicate names are
	 * accepted, but name lookups only ever find the earliest one.
	 */
	public int AddNode(STJSONReaderNode NewNode) {
		if (Values == null) {
			// Just pick a high number for now;
			Values = new STJSONReaderNode[100];
		}
		
		// Capacity doubles when full: the 101st add grows the array from 100 to 200 slots and
		// copies the first 100 across.
		if (NumContent == Values.length) {
			// We need to do a resize.
			STJSONReaderNode[] Temp = new STJSONReaderNode[NumContent * 2];
			
			for (int i = 0; i < NumContent; i++) {
				Temp[i] = Values[i];
			}
			
			Values = Temp;
		}
		
		Values[NumContent] = NewNode;
		NumContent++;
		return NumContent - 1;
	}
	
	/**
	 * Matches on the simple name only, so a class com.a.Foo finds a child named "Foo" regardless
	 * of package.
	 */
	public STJSONReaderNode GetChildNode(Class TheClass) {
		STJSONReaderNode Result = null;
		
		String ClassName = TheClass.getSimpleName();
		Result = GetChildNode(ClassName);
		return Result;
	}
	
	/**
	 * Stops at the first match and returns null when none matches. Children with a null name are
	 * skipped, and a null Name matches nothing because equals(null) is false.
	 */
	public STJSONReaderNode GetChildNode(String Name) {
		STJSONReaderNode Result = null;
		
		for (int i = 0; i < NumContent && Result == null; i++) {
			try {
				if (Values[i] != null) {
					if (Values[i] != null && Values[i].TheName != null) {
						if (Values[i] != null && Values[i].TheName != null && Values[i].TheName.equals(Name) == true) {
							Result = Values[i];
						}
					}
				}
			}
			catch (Exception e) {
				// Any exception is rethrown unchanged.
				throw e;
			}
		}
		
		return Result;
	}
	
	/**
	 * Indexes Values directly with no check against NumContent. An index past NumContent but
	 * inside capacity yields null, and one past capacity throws ArrayIndexOutOfBoundsException.
	 */
	public STJSONReaderNode GetChildNode(int Index) {
		STJSONReaderNode Result = null;
		
		Result = Values[Index];
		return Result;
	}
	
	/**
	 * Returns the child's ScalarValue as stored, which may itself be null; Default is used only
	 * when the child is absent.
	 */
	public String Get(String Name, String Default) throws Exception{
		String Result = Default;
		STJSONReaderNode ChildNode = GetChildNode(Name);
		if (ChildNode != null) {
			Result = ChildNode.ScalarValue;
		}
		return Result;
	}
	
	/**
	 * Only a TRUE or FALSE value type changes the result; a child of any other type leaves Default
	 * in place.
	 */
	public boolean Get(String Name, boolean Default) throws Exception{
		boolean Result = Default;
		STJSONReaderNode ChildNode = GetChildNode(Name);
		if (ChildNode != null) {
			if (ChildNode.ValueType == STJSONReader.VALUE_TYPE.TRUE) {
				Result = true;
			}
			else if (ChildNode.ValueType == STJSONReader.VALUE_TYPE.FALSE) {
				Result = false;
			}
		}
		return Result;
	}
	
	/**
	 * Once the child exists, its text replaces Default; how unparsable text is handled is left to
	 * STStringUtil.
	 */
	public double Get(String Name, double Default) throws Exception{
		double Result = Default;
		STJSONReaderNode ChildNode = GetChildNode(Name);
		if (ChildNode != null) {
			Result = STStringUtil.ParseDouble(ChildNode.ScalarValue, false);
		}
		return Result;
	}
	
	public int Get(String Name, int Default) throws Exception{
		int Result = Default;
		STJSONReaderNode ChildNode = GetChildNode(Name);
		if (ChildNode != null) {
			Result = STStringUtil.ParseInt(ChildNode.ScalarValue, false);
		}
		return Result;
	}

	public long Get(String Name, long Default) throws Exception{
		long Result = Default;
		STJSONReaderNode ChildNode = GetChildNode(Name);
		if (ChildNode != null) {
			// Parsed as a long, so values outside the int range such as millisecond timestamps are
			// read in full.
			Result = STStringUtil.ParseLong(ChildNode.ScalarValue, false);
		}
		return Result;
	}

	/**
	 * Default must be non-null because its declaring class picks the enum type. The name match is
	 * case-sensitive, and an unknown constant throws IllegalArgumentException.
	 */
	public Enum Get(String Name, Enum Default) throws Exception{
		STJSONReaderNode ChildNode = GetChildNode(Name);
		
		if (ChildNode != null) {
			Default = Enum.valueOf(Default.getDeclaringClass(), ChildNode.ScalarValue);
		}
		return Default;
	}
	
	public Color Get(String Name, Color Default) throws Exception{
		Color Result = Default;
		STJSONReaderNode ChildNode = GetChildNode(Name);
		if (ChildNode != null) {
			String Value = ChildNode.ScalarValue;
			
			// Seems to be written as "rgba(255,255,255,255)"
			if (Value.equals("null")) {
				Value = null;
			}
			
			if (Value != null) {
				Value = Value.replace("rgba", "");
				Value = Value.replace("(", "");
				Value = Value.replace(")", "");
	
				// For example "rgba(10,20,30,255)" becomes "10,20,30,255", which splits into four
				// parts and gives Color(10,20,30,255) with alpha last. Three parts give an opaque
				// colour.
				String[] Values = Value.split(",");
				if (Values != null) {
					if (Values.length == 3) {
						Result = new Color(STStringUtil.ParseInt(Values[0], false),
											STStringUtil.ParseInt(Values[1], false),
											STStringUtil.ParseInt(Values[2], false));
					}
					else if (Values.length == 4) {
						Result = new Color(STStringUtil.ParseInt(Values[0], false),
							STStringUtil.ParseInt(Values[1], false),
							STStringUtil.ParseInt(Values[2], false),
							STStringUtil.ParseInt(Values[3], false));
					}
					else {
						// Any other part count, such as "1,2", ends up here.
						throw new Exception("Sorry, there is a problem with the JSON color format " + Value);
					}
				}
			}
		}
		return Result;
	}
	
	public LocalDateTime Get(String Name, LocalDateTime Default) throws Exception {
		LocalDateTime Result = Default;
		STJSONReaderNode ChildNode = GetChildNode(Name);
		
		if (ChildNode != null) {
			// Expects a date and a time separated by a space. The first two tokens are joined with
			// "T" into the ISO form that LocalDateTime.parse accepts, and text with no space
			// throws ArrayIndexOutOfBoundsException.
			String[] Tokens = ChildNode.ScalarValue.split(" ");
			String Temp = Tokens[0] + "T" + Tokens[1];
			Result = LocalDateTime.parse(Temp);
		}
		
		return Result;
	}

	/**
	 * The result length equals the child count, so an empty JSON array gives a zero-length array
	 * rather than Default. Boolean.parseBoolean yields true only for "true" in any case; every
	 * other text gives false.
	 */
	public boolean[] Get(String Name, boolean[] Default) throws Exception {
		boolean[] Result = Default;
		
		STJSONReaderNode ChildNode = GetChildNode(Name);
		if (ChildNode != null) {
			Result = new boolean[ChildNode.NumContent];
			
			for (int i = 0; i < ChildNode.NumContent; i++) {
				STJSONReaderNode ArrayNode = ChildNode.Values[i];
				Result[i] = Boolean.parseBoolean(ArrayNode.ScalarValue);
			}
		}		
		return Result;
	}
	
	/**
	 * Unlike the scalar getters, this and the other array getters use the standard library
	 * parsers, so malformed text throws NumberFormatException.
	 */
	public double[] Get(String Name, double[] Default) throws Exception {
		double[] Result = Default;
		
		STJSONReaderNode ChildNode = GetChildNode(Name);
		if (ChildNode != null) {
			Result = new double[ChildNode.NumContent];
			
			for (int i = 0; i < ChildNode.NumContent; i++) {
				STJSONReaderNode ArrayNode = ChildNode.Values[i];
				Result[i] = Double.parseDouble(ArrayNode.ScalarValue);
			}
		}		
		return Result;
	}
	
	public int[] Get(String Name, int[] Default) throws Exception {
		int[] Result = Default;
		
		STJSONReaderNode ChildNode = GetChildNode(Name);
		if (ChildNode != null) {
			Result = new int[ChildNode.NumContent];
			
			for (int i = 0; i < ChildNode.NumContent; i++) {
				STJSONReaderNode ArrayNode = ChildNode.Values[i];
				Result[i] = Integer.parseInt(ArrayNode.ScalarValue);
			}
		}		
		return Result;
	}
	
	public long[] Get(String Name, long[] Default) throws Exception {
		long[] Result = Default;
		
		STJSONReaderNode ChildNode = GetChildNode(Name);
		if (ChildNode != null) {
			Result = new long[ChildNode.NumContent];
			
			for (int i = 0; i < ChildNode.NumContent; i++) {
				STJSONReaderNode ArrayNode = ChildNode.Values[i];
				Result[i] = Long.parseLong(ArrayNode.ScalarValue);
			}
		}		
		return Result;
	}
	
	public String[] Get(String Name, String[] Default) throws Exception {
		String[] Result = Default;
		
		STJSONReaderNode ChildNode = GetChildNode(Name);
		if (ChildNode != null) {
			Result = new String[ChildNode.NumContent];
			
			for (int i = 0; i < ChildNode.NumContent; i++) {
				STJSONReaderNode ArrayNode = ChildNode.Values[i];
				Result[i] = ArrayNode.ScalarValue;
			}
		}		
		return Result;
	}
	
	/**
	 * Color.decode reads a single integer such as "#FF0000" or "0xFF0000" with no alpha, unlike
	 * the rgba text read by the scalar Color getter.
	 */
	public Color[] Get(String Name, Color[] Default) throws Exception {
		Color[] Result = Default;
		
		STJSONReaderNode ChildNode = GetChildNode(Name);
		if (ChildNode != null) {
			Result = new Color[ChildNode.NumContent];
			
			for (int i = 0; i < ChildNode.NumContent; i++) {
				STJSONReaderNode ArrayNode = ChildNode.Values[i];
				Result[i] = Color.decode(ArrayNode.ScalarValue);
			}
		}		
		return Result;
	}
	
	public GregorianCalendar[] Get(String Name, GregorianCalendar[] Default) throws Exception {
		throw new Exception("Need to add converting GregorianCalendar objects from strings");
	}
	
	/**
	 * Each child of the named node is one row, and rows may differ in length: [[1,2],[3]] gives
	 * rows of 2 and 1 values.
	 */
	public double[][] Get(String Name, double[][] Default) throws Exception {
		double[][] Result = Default;
		
		STJSONReaderNode ChildNode = GetChildNode(Name);
		if (ChildNode != null) {
			Result = new double[ChildNode.NumContent][];
			
			for (int i = 0; i < ChildNode.NumContent; i++) {
				STJSONReaderNode ArrayNode = ChildNode.Values[i];
				Result[i] = new double[ArrayNode.NumContent];
				
				for (int j = 0; j < ArrayNode.NumContent; j++) {
					STJSONReaderNode InnerArrayNode = ArrayNode.Values[j];
					Result[i][j] = Double.parseDouble(InnerArrayNode.ScalarValue);
				}
			}
		}		
		return Result;
	}
	
	/**
	 * Each value must fit a signed byte, -128 to 127; "200" throws NumberFormatException.
	 */
	public byte[][] Get(String Name, byte[][] Default) throws Exception {
		byte[][] Result = Default;
		
		STJSONReaderNode ChildNode = GetChildNode(Name);
		if (ChildNode != null) {
			Result = new byte[ChildNode.NumContent][];
			
			for (int i = 0; i < ChildNode.NumContent; i++) {
				STJSONReaderNode ArrayNode = ChildNode.Values[i];
				Result[i] = new byte[ArrayNode.NumContent];
				
				for (int j = 0; j < ArrayNode.NumContent; j++) {
					STJSONReaderNode InnerArrayNode = ArrayNode.Values[j];
					Result[i][j] = Byte.parseByte(InnerArrayNode.ScalarValue);
				}
			}
		}		
		return Result;
	}

	/**
	 * Values must fit a signed short, -32768 to 32767.
	 */
	public short[][] Get(String Name, short[][] Default) throws Exception {
		short[][] Result = Default;
		
		STJSONReaderNode ChildNode = GetChildNode(Name);
		if (ChildNode != null) {
			Result = new short[ChildNode.NumContent][];
			
			for (int i = 0; i < ChildNode.NumContent; i++) {
				STJSONReaderNode ArrayNode = ChildNode.Values[i];
				Result[i] = new short[ArrayNode.NumContent];
				
				for (int j = 0; j < ArrayNode.NumContent; j++) {
					STJSONReaderNode InnerArrayNode = ArrayNode.Values[j];
					Result[i][j] = Short.parseShort(InnerArrayNode.ScalarValue);
				}
			}
		}		
		return Result;
	}

	public int[][] Get(String Name, int[][] Default) throws Exception {
		int[][] Result = Default;
		
		STJSONReaderNode ChildNode = GetChildNode(Name);
		if (ChildNode != null) {
			Result = new int[ChildNode.NumContent][];
			
			for (int i = 0; i < ChildNode.NumContent; i++) {
				STJSONReaderNode ArrayNode = ChildNode.Values[i];
				Result[i] = new int[ArrayNode.NumContent];
				
				for (int j = 0; j < ArrayNode.NumContent; j++) {
					STJSONReaderNode InnerArrayNode = ArrayNode.Values[j];
					Result[i][j] = Integer.parseInt(InnerArrayNode.ScalarValue);
				}
			}
		}		
		return Result;
	}

	public float[][] Get(String Name, float[][] Default) throws Exception {
		float[][] Result = Default;
		
		STJSONReaderNode ChildNode = GetChildNode(Name);
		if (ChildNode != null) {
			Result = new float[ChildNode.NumContent][];
			
			for (int i = 0; i < ChildNode.NumContent; i++) {
				STJSONReaderNode ArrayNode = ChildNode.Values[i];
				Result[i] = new float[ArrayNode.NumContent];
				
				for (int j = 0; j < ArrayNode.NumContent; j++) {
					STJSONReaderNode InnerArrayNode = ArrayNode.Values[j];
					Result[i][j] = Float.parseFloat(InnerArrayNode.ScalarValue);
				}
			}
		}		
		return Result;
	}

	/**
	 * A non-null ExistingObject is filled in place. Otherwise the class name is read from the
	 * child's "STBase" node and a new instance is built by the factory before its properties are
	 * read. If the named child is absent, ExistingObject is returned untouched, possibly null.
	 */
	public STBase GetObject(String NodeName, STBase ExistingObject) throws Exception {
		STBase Result = ExistingObject;
		STJSONReaderNode ChildNode = GetChildNode(NodeName);
		if (ChildNode != null) {
			if (Result == null) {
				// Need to create new object and get the properties
				STJSONReaderNode TheSTBaseNode = ChildNode.GetChildNode("STBase");
				String ContentClassName = TheSTBaseNode.Get("ClassName", "");
				Result = NewContentFromName(ContentClassName);
			}
			
			Result.ReadProperties(ChildNode);
		}
		return Result;
	}
	
	/**
	 * The named node must exist. Each entry gets a fresh TheClass instance from its no-argument
	 * constructor, which then reads its own properties from that entry.
	 */
	public STBase[] GetArray(String NodeName, STBase CurrentValue, Class TheClass) throws Exception {
		if (CurrentValue == null) {
			CurrentValue = (STBase) TheClass.newInstance();
		}
		
		STJSONReaderNode TheAreasArray = GetChildNode(NodeName);

		// Each array entry is a child node; create one TheClass instance per entry.
		int NumAreas = TheAreasArray.GetNumContent();
		// Array.newInstance gives the array a runtime type of TheClass[], so callers can cast the
		// result to that concrete array type.
		STBase[] Result = (STBase[]) Array.newInstance(TheClass, NumAreas);
		for (int i = 0; i < NumAreas; i++) {
			STJSONReaderNode TheArrayEntry = TheAreasArray.GetChildNode(i);
			Result[i] = (STBase) TheClass.newInstance();
			Result[i].ReadProperties(TheArrayEntry);
		}
		
		return Result;
	}
	
	/**
	 * A null name is rejected before reaching the factory. Any factory failure is replaced by an
	 * exception naming the class, and the factory's own exception is not attached.
	 */
	public static STBase NewContentFromName(String TheContentsClassName) throws Exception{
		STBase Result = null;
		
		if (TheContentsClassName == null) {
			throw new Exception("Sorry, TheContentsClassName cannot be null");
		}
		
		try {
			Result = STFactory.New(TheContentsClassName);
		}
		catch (Exception e) {
			throw new Exception("Sorry, could not intialize class " + TheContentsClassName);
		}
			
		return Result;
	}
}
