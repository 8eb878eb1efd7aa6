package com.ZalviVik.Utility;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import javax.swing.JComboBox;

/**
 * A named date format (a SimpleDateFormat pattern) that a table column uses to show and parse
 * its dates. The first of GetFormats() is the default.
 */
public class STDateFormat
{
	/**
	 * Built on the first call and then shared, so changing an element changes it for every later
	 * caller.
	 */
	private static STDateFormat[] TheFormats = null;

	private String Name;
	private String Pattern;
	private String Description;

	public STDateFormat(String NewName, String NewPattern, String NewDescription)
	{
		Name = NewName;
		Pattern = NewPattern;
		Description = NewDescription;
	}

	/**
	 * The standard formats, the default first.
	 */
	public static STDateFormat[] GetFormats()
	{
		if (TheFormats == null)
		{
			TheFormats = new STDateFormat[] {
				new STDateFormat("Year-Month-Day", "yyyy-MM-dd", "e.g. 2012-06-30"),
				new STDateFormat("Year-Month-Day Time", "yyyy-MM-dd HH:mm:ss", "e.g. 2012-06-30 13:05:00"),
				new STDateFormat("Month/Day/Year", "MM/dd/yyyy", "e.g. 06/30/2012"),
				new STDateFormat("Month/Day/Year Time", "MM/dd/yyyy HH:mm:ss", "e.g. 06/30/2012 13:05:00"),
				new STDateFormat("Day/Month/Year", "dd/MM/yyyy", "e.g. 30/06/2012"),
				new STDateFormat("Year", "yyyy", "e.g. 2012"),
			};
		}
		return TheFormats;
	}

	/**
	 * Fills a combo box with the standard formats and selects the given one (added when it is
	 * not a standard one).
	 */
	public static void AddAsItems(JComboBox TheComboBox, boolean RemoveExisting, STDateFormat Selected)
	{
		if (RemoveExisting) TheComboBox.removeAllItems();
		STDateFormat[] Formats = GetFormats();
		for (int i = 0; i < Formats.length; i++) TheComboBox.addItem(Formats[i]);
		if (Selected != null)
		{
			// GetItemIndex matches by identity, so an equal but separate format is added as a
			// second entry.
			if (STGUIUtil.GetItemIndex(TheComboBox, Selected) == -1) TheComboBox.addItem(Selected);
			TheComboBox.setSelectedItem(Selected);
		}
	}

	/**
	 * A date and time as text that can stand in a file name, e.g. 2012-06-30_13-05-00.
	 */
	public static String FormatDate(Date TheDate)
	{
		// The default time zone is used.
		return new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(TheDate);
	}

	/**
	 * The date as text in this format; empty for a null date.
	 */
	public String Format(GregorianCalendar TheDate)
	{
		if (TheDate == null) return "";
		SimpleDateFormat TheFormatter = new SimpleDateFormat(Pattern);
		// The text shows the fields in the calendar's own time zone, not in the default one.
		TheFormatter.setTimeZone(TheDate.getTimeZone());
		return TheFormatter.format(TheDate.getTime());
	}

	/**
	 * The date read from text in this format. Text that does not parse gives null, or an
	 * exception when ReportErrors is true.
	 */
	public GregorianCalendar Parse(String Text, boolean ReportErrors) throws Exception
	{
		GregorianCalendar Result = null;
		try
		{
			SimpleDateFormat TheFormatter = new SimpleDateFormat(Pattern);
			// Non-lenient, so a date such as 2012-02-30 is rejected instead of rolling over into
			// March.
			TheFormatter.setLenient(false);
			Date TheDate = TheFormatter.parse(Text.trim());
			Result = new GregorianCalendar();
			Result.setTime(TheDate);
		}
		catch (Exception e)
		{
			// A null Text also ends up here, through trim.
			if (ReportErrors) throw new Exception("Sorry, '" + Text + "' cannot be converted to a date with the format " + Pattern);
		}
		return Result;
	}

	/**
	 * The pattern is the display text, so a combo box lists e.g. yyyy-MM-dd rather than the name.
	 */
	@Override
	public String toString()
	{
		return Pattern;
	}
}
