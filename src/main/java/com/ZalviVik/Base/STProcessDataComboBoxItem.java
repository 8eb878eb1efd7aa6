package com.ZalviVik.Base;

/**
 * An item of a process's input or output combo box: a new output name, a file path or an
 * existing content object, shown by its name.
 */
public class STProcessDataComboBoxItem
{
	private STProcess.DATA TheType = STProcess.DATA.UNKNOWN;
	private String TheName = null;
	private STContent TheContent = null;

	public STProcessDataComboBoxItem(STProcess.DATA NewType, String NewName, STContent NewContent)
	{
		TheType = NewType;
		TheName = NewName;
		TheContent = NewContent;
	}

	public STProcess.DATA GetType()
	{
		return TheType;
	}

	public STContent GetContent()
	{
		return TheContent;
	}

	/**
	 * The combo box shows each item through toString, so the name passed to the constructor is the
	 * text the user sees.
	 */
	@Override
	public String toString()
	{
		return TheName;
	}
}
