package com.ZalviVik.Utility;

/**
 * A small reader of XML text (stx, gpx and kml files). The static functions take the text and an
 * index and return a tag, a name, content or a new index; an STXMLParser object keeps its own
 * position in the text. Processing instructions (&lt;?...?&gt;) and comments are passed over when
 * looking for tags.
 */
public class STXMLParser
{
	/**
	 * The text being read; positions held by this object are indexes into it.
	 */
	private String TheText;
	private int Position = 0;
	private boolean LastTagClosed = false; // the last tag read by GetNextTagName was <... />

	public STXMLParser(String NewText)
	{
		TheText = NewText;
	}

	//------------------------------------------------------------------------------------------
	// Static functions

	/**
	 * The index of the '<' of the next tag at or after Index, passing over comments, &lt;!...&gt;
	 * and &lt;?...?&gt;; -1 when there is none.
	 */
	private static int FindTagStart(String TheString, int Index)
	{
		while (true)
		{
			int Start = TheString.indexOf('<', Index);
			if (Start == -1) return -1;
			// Comments and CDATA are tested before the general "<!" case, because FindTagEnd would
			// stop at the first '>' inside them.
			if (TheString.startsWith("<!--", Start))
			{
				int End = TheString.indexOf("-->", Start);
				if (End == -1) return -1;
				// Resume just past "-->", which is three characters long.
				Index = End + 3;
			}
			else if (TheString.startsWith("<![CDATA[", Start))
			{
				int End = TheString.indexOf("]]>", Start);
				if (End == -1) return -1;
				Index = End + 3;
			}
			else if (TheString.startsWith("<?", Start) || TheString.startsWith("<!", Start))
			{
				// When FindTagEnd finds no '>', this gives 0, which the next line treats as no
				// tag. Letting it through would restart the search at the beginning and loop
				// forever.
				Index = FindTagEnd(TheString, Start) + 1;
				if (Index == 0) return -1;
			}
			else return Start;
		}
	}

	/**
	 * The index of the '>' that ends the tag starting at Start, passing over quoted values; -1
	 * when there is none.
	 */
	private static int FindTagEnd(String TheString, int Start)
	{
		char Quote = 0;
		// Starts after the '<'. A '>' inside a quoted attribute value does not end the tag, and an
		// unclosed quote means no end is found.
		for (int i = Start + 1; i < TheString.length(); i++)
		{
			char C = TheString.charAt(i);
			if (Quote != 0)
			{
				if (C == Quote) Quote = 0;
			}
			else if ((C == '\'') || (C == '"')) Quote = C;
			else if (C == '>') return i;
		}
		return -1;
	}

	/**
	 * The text from Index up to and including the end of the next tag (so any white space before
	 * the tag is part of it, and Index + length is just past the tag).
	 */
	public static String GetTagFromXML(String TheString, int IndexStart) throws Exception
	{
		int Start = FindTagStart(TheString, IndexStart);
		int End = (Start == -1) ? -1 : FindTagEnd(TheString, Start);
		if (End == -1) throw new Exception("Sorry, no XML tag was found after index " + IndexStart);
		// Starts at IndexStart rather than at the '<', so text before the tag is returned with it.
		return TheString.substring(IndexStart, End + 1);
	}

	/**
	 * The element name of a tag, e.g. "wpt" for "  <wpt lat='1'>" or "/wpt" -> "wpt".
	 */
	public static String GetNameFromXMLTag(String Tag)
	{
		String Temp = Tag.trim();
		int Start = Temp.indexOf('<') + 1;
		// An end tag's '/' is passed over, so "</wpt>" gives "wpt".
		if ((Start < Temp.length()) && (Temp.charAt(Start) == '/')) Start++;
		int End = Start;
		while ((End < Temp.length()) && !Character.isWhitespace(Temp.charAt(End)) && (Temp.charAt(End) != '/') && (Temp.charAt(End) != '>')) End++;
		return Temp.substring(Start, End);
	}

	/**
	 * Puts the attributes of a tag into Attributes as Name='Value' texts and returns their
	 * number.
	 */
	public static int GetAttributesFromXMLTag(String Tag, String[] Attributes)
	{
		String Temp = Tag.trim();
		int Index = Temp.indexOf('<') + 1;
		while ((Index < Temp.length()) && !Character.isWhitespace(Temp.charAt(Index)) && (Temp.charAt(Index) != '>') && (Temp.charAt(Index) != '/')) Index++;
		int NumAttributes = 0;
		// Attributes beyond the array's length are left out. The count returned is never more than
		// Attributes.length.
		while ((Index < Temp.length()) && (NumAttributes < Attributes.length))
		{
			int Equals = Temp.indexOf('=', Index);
			if (Equals == -1) break;
			// The name is whatever lies between the end of the previous value and the '='.
			String Name = Temp.substring(Index, Equals).trim();
			int ValueStart = Equals + 1;
			while ((ValueStart < Temp.length()) && Character.isWhitespace(Temp.charAt(ValueStart))) ValueStart++;
			if (ValueStart >= Temp.length()) break;
			char Quote = Temp.charAt(ValueStart);
			int ValueEnd;
			if ((Quote == '\'') || (Quote == '"'))
			{
				ValueEnd = Temp.indexOf(Quote, ValueStart + 1);
				if (ValueEnd == -1) break;
				// The closing quote is kept, so values keep their quotes: lat='1' is stored as
				// "lat='1'".
				ValueEnd++;
			}
			else
			{
				ValueEnd = ValueStart;
				while ((ValueEnd < Temp.length()) && !Character.isWhitespace(Temp.charAt(ValueEnd)) && (Temp.charAt(ValueEnd) != '>') && (Temp.charAt(ValueEnd) != '/')) ValueEnd++;
			}
			// A stray '=' with no name before it is passed over without using an array slot.
			if (Name.length() > 0) Attributes[NumAttributes++] = Name + "=" + Temp.substring(ValueStart, ValueEnd);
			Index = ValueEnd;
		}
		return NumAttributes;
	}

	/**
	 * True when the next tag at or after Index is an opening tag with content (not <... />).
	 */
	public static boolean HaveContentInXMLTag(String TheString, int IndexStart)
	{
		int Start = FindTagStart(TheString, IndexStart);
		if (Start == -1) return false;
		int End = FindTagEnd(TheString, Start);
		if (End == -1) return false;
		// A '/' after the '<' marks an end tag, and a '/' before the '>' marks a tag with no
		// content.
		return (TheString.charAt(Start + 1) != '/') && (TheString.charAt(End - 1) != '/');
	}

	/**
	 * True when the next tag at or after Index is an end tag (or there is no further tag).
	 */
	public static boolean HaveEndXMLTag(String TheString, int IndexStart)
	{
		int Start = FindTagStart(TheString, IndexStart);
		// The end of the text counts as an end tag, so loops over children stop there.
		if (Start == -1) return true;
		return TheString.charAt(Start + 1) == '/';
	}

	/**
	 * The index of the next opening tag at or after Index; -1 when the next tag is an end tag or
	 * there is none.
	 */
	public static int FindNextTagInContent(String TheString, int IndexStart)
	{
		int Start = FindTagStart(TheString, IndexStart);
		if ((Start == -1) || (TheString.charAt(Start + 1) == '/')) return -1;
		return Start;
	}

	/**
	 * The text content of the element whose opening tag is next at or after Index, trimmed, with
	 * the standard entities replaced (a CDATA section is returned as it stands).
	 */
	public static String GetXMLContent(String TheString, int IndexStart) throws Exception
	{
		int Start = FindTagStart(TheString, IndexStart);
		int End = (Start == -1) ? -1 : FindTagEnd(TheString, Start);
		if (End == -1) throw new Exception("Sorry, no XML tag was found after index " + IndexStart);
		return ReadContent(TheString, End + 1);
	}

	private static String ReadContent(String TheString, int Index)
	{
		int Temp = Index;
		while ((Temp < TheString.length()) && Character.isWhitespace(TheString.charAt(Temp))) Temp++;
		// CDATA is returned as it stands, untrimmed and with no entities replaced. An unterminated
		// CDATA section is read as plain text.
		if (TheString.startsWith("<![CDATA[", Temp))
		{
			int End = TheString.indexOf("]]>", Temp);
			if (End != -1) return TheString.substring(Temp + 9, End);
		}
		// Only the text up to the next tag is read, so in mixed content only the first run of text
		// is returned.
		int End = TheString.indexOf('<', Index);
		if (End == -1) End = TheString.length();
		String Content = TheString.substring(Index, End).trim();
		// "&amp;" is replaced last so that "&amp;lt;" becomes "&lt;" and not "<". Numeric
		// character references stay as they are.
		return Content.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
	}

	/**
	 * The index just past the end tag that closes the element Index is in; elements opened (and
	 * closed) after Index are passed over. The text length when there is no such tag.
	 */
	public static int MovePastTagEnd(String TheString, int IndexStart)
	{
		// Depth counts elements opened after IndexStart and not yet closed. An end tag met at
		// depth 0 closes the element IndexStart is in. For example, from just after "<a>" in
		// "<a><b/><c>x</c></a>": <b/> leaves the depth at 0, <c> raises it to 1, </c> lowers it to
		// 0, and </a> is then returned past.
		int Depth = 0;
		int Index = IndexStart;
		while (true)
		{
			int Start = FindTagStart(TheString, Index);
			// Unbalanced or truncated text gives the text length, so callers' loops end.
			if (Start == -1) return TheString.length();
			int End = FindTagEnd(TheString, Start);
			if (End == -1) return TheString.length();
			if (TheString.charAt(Start + 1) == '/')
			{
				if (Depth == 0) return End + 1;
				Depth--;
			}
			else if (TheString.charAt(End - 1) != '/') Depth++;
			Index = End + 1;
		}
	}

	/**
	 * The index just past the first tag of the text (e.g. the &lt;?xml ...?&gt; declaration).
	 */
	public static int SkipFirstTag(String TheString)
	{
		// Uses indexOf rather than FindTagStart, because FindTagStart would pass over an <?xml
		// ...?> declaration. Returns 0 when there is no '<' or the first tag has no end.
		int Start = TheString.indexOf('<');
		if (Start == -1) return 0;
		return FindTagEnd(TheString, Start) + 1;
	}

	//------------------------------------------------------------------------------------------
	// Functions of a parser that keeps its position

	/**
	 * Moves past the first tag of the text.
	 */
	public void SkipFirstTag()
	{
		Position = SkipFirstTag(TheText);
		LastTagClosed = false;
	}

	/**
	 * Moves past the next opening tag and returns its name; empty when there is none.
	 */
	public String GetNextTagName() throws Exception
	{
		int Start = FindNextTagInContent(TheText, Position);
		// An empty name also means the next tag is an end tag; Position is then left where it was.
		if (Start == -1) return "";
		int End = FindTagEnd(TheText, Start);
		String Tag = TheText.substring(Start, End + 1);
		Position = End + 1;
		// Remembered so that GetContent, HasContentInTag and JumpPastEndTag do not look for an end
		// tag that a <... /> tag does not have.
		LastTagClosed = Tag.endsWith("/>");
		return GetNameFromXMLTag(Tag);
	}

	/**
	 * True when the element last opened has a further child element before its end tag.
	 */
	public boolean HasContentInTag()
	{
		if (LastTagClosed) return false;
		return FindNextTagInContent(TheText, Position) != -1;
	}

	/**
	 * The text content at the current position (inside the element last opened).
	 */
	public String GetContent()
	{
		if (LastTagClosed) return "";
		return ReadContent(TheText, Position);
	}

	/**
	 * Moves past the end tag of the element last opened.
	 */
	public void JumpPastEndTag()
	{
		// A <... /> tag has no end tag and Position is already past it, so only the flag is
		// cleared.
		if (LastTagClosed) LastTagClosed = false;
		else Position = MovePastTagEnd(TheText, Position);
	}
}
