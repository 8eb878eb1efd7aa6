package com.ZalviVik.Metadata;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STIO;
import com.ZalviVik.Base.STProcess;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * The metadata of a layer: a list of named entries (e.g. "Title", "Abstract", "Source") kept with
 * the project and, when the layer is saved, written beside its file as <file path>.xml (the
 * "Static Metadata" that the layer's settings then show).
 */
public class STMetadata extends STBase
	{
	/**
	 * Names and Values are parallel lists, so entry i is Names[i] with Values[i]. Every change
	 * touches both, which keeps their sizes equal, and SetEntry keeps names unique.
	 */
	private List<String> Names= new ArrayList<String>();
	private List<String> Values= new ArrayList<String>();

	public STMetadata()
		{
		super();
		}

	///============================================================
	/// STBase Interface
	//============================================================
	@Override
	public void WriteProperties(STJSONWriter TheWriter) throws Exception
		{
		super.WriteProperties(TheWriter);
		TheWriter.OpenObject("STMetadata");
		TheWriter.Write("Names",Names.toArray(new String[0]));
		TheWriter.Write("Values",Values.toArray(new String[0]));
		TheWriter.CloseObject();
		}

	@Override
	public void ReadProperties(STJSONReaderNode ParentNode) throws Exception
		{
		super.ReadProperties(ParentNode);
		STJSONReaderNode MyNode= ParentNode.GetChildNode("STMetadata");
		// Without an STMetadata node the current entries are kept as they are; they are cleared
		// only when the node exists.
		if (MyNode != null)
			{
			String[] TheNames= MyNode.Get("Names",new String[0]);
			String[] TheValues= MyNode.Get("Values",new String[0]);
			Names.clear();
			Values.clear();
			// Arrays of unequal length are cut to the shorter one. A repeated name keeps its first
			// position and its last value.
			for (int i= 0; i < TheNames.length && i < TheValues.length; i++) SetEntry(TheNames[i],TheValues[i]);
			}
		}

	///============================================================
	/// Normal Interface
	//============================================================
	public int GetNumEntries()
		{
		return Names.size();
		}

	public String GetEntryName(int Index)
		{
		return Names.get(Index);
		}

	public String GetEntryValue(int Index)
		{
		return Values.get(Index);
		}

	/**
	 * Null when there is no entry with that name
	 */
	public String GetEntry(String Name)
		{
		int Index= Names.indexOf(Name);
		return Index == -1 ? null : Values.get(Index);
		}

	/**
	 * Replaces the value of an entry with the same name, otherwise adds the entry at the end.
	 */
	public void SetEntry(String Name,String Value)
		{
		int Index= Names.indexOf(Name);
		if (Index == -1)
			{
			Names.add(Name);
			Values.add(Value);
			}
		else Values.set(Index,Value);
		}

	public void RemoveAllEntries()
		{
		Names.clear();
		Values.clear();
		}

	/**
	 * The metadata file that goes with a data file
	 */
	public static String GetMetadataFilePath(String DataFilePath)
		{
		// The data extension is kept, not replaced: "roads.shp" gives "roads.shp.xml".
		return DataFilePath + ".xml";
		}

	/**
	 * Writes the entries beside the file of the handler (an STIO), as <file path>.xml. Nothing is
	 * written when there are no entries or the handler has no path.
	 */
	public void SaveToSource(STProcess TheFileHandler) throws Exception
		{
		String ThePath= TheFileHandler instanceof STIO ? ((STIO)TheFileHandler).GetPath() : null;
		// With entries, an existing file at that path is overwritten. With none, an older file is
		// left in place.
		if (ThePath != null && Names.size() > 0)
			{
			try (PrintWriter TheWriter= new PrintWriter(new File(GetMetadataFilePath(ThePath)),"UTF-8"))
				{
				TheWriter.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
				TheWriter.println("<metadata>");
				for (int i= 0; i < Names.size(); i++)
					{
					TheWriter.println("  <entry name=\"" + Escape(Names.get(i)) + "\">" + Escape(Values.get(i)) + "</entry>");
					}
				TheWriter.println("</metadata>");
				}
			}
		}

	private static String Escape(String Text)
		{
		if (Text == null) Text= "";
		// "&" is replaced first so that the "&" of the entities added after it is not escaped
		// again. A null becomes an empty string.
		return Text.replace("&","&amp;").replace("<","&lt;").replace(">","&gt;").replace("\"","&quot;");
		}
	}
