package com.ZalviVik.Utility;

import javax.swing.JComboBox;

/**
 * A named decimal format (a DecimalFormat pattern) offered for a table column of numbers.
 */
public class STDecimalFormat
{
	/**
	 * Built on the first call and then shared by every caller.
	 */
	private static STDecimalFormat[] TheFormats = null;

	private String Name;
	private String Pattern;
	private String Description;

	public STDecimalFormat(String NewName, String NewPattern, String NewDescription)
	{
		Name = NewName;
		Pattern = NewPattern;
		Description = NewDescription;
	}

	public static STDecimalFormat[] GetFormats()
	{
		if (TheFormats == null)
		{
			TheFormats = new STDecimalFormat[] {
				new STDecimalFormat("General", "0.######", "e.g. 1234.5"),
				new STDecimalFormat("Integer", "0", "e.g. 1235"),
				new STDecimalFormat("Two Decimals", "0.00", "e.g. 1234.50"),
				new STDecimalFormat("Thousands", "#,##0.##", "e.g. 1,234.5"),
				new STDecimalFormat("Scientific", "0.###E0", "e.g. 1.235E3"),
			};
		}
		return TheFormats;
	}

	/**
	 * Fills a combo box with the standard formats and selects the given one (added when it is
	 * not a standard one).
	 */
	public static void AddAsItems(JComboBox TheComboBox, boolean RemoveExisting, STDecimalFormat Selected)
	{
		if (RemoveExisting) TheComboBox.removeAllItems();
		STDecimalFormat[] Formats = GetFormats();
		for (int i = 0; i < Formats.length; i++) TheComboBox.addItem(Formats[i]);
		if (Selected != null)
		{
			// Matching is by identity, so a separate format with the same pattern is added again.
			if (STGUIUtil.GetItemIndex(TheComboBox, Selected) == -1) TheComboBox.addItem(Selected);
			TheComboBox.setSelectedItem(Selected);
		}
	}

	/**
	 * The pattern is the display text in a combo box, e.g. #,##0.## rather than "Thousands".
	 */
	@Override
	public String toString()
	{
		return Pattern;
	}
}
