/*
 * Builds one combo box per column of the merge's input table and stores the chosen indexes as the
 * merge's attribute operations, in column order. SetSettingsToUI rebuilds the controls each time
 * and must run before GetSettingsFromUI, which writes nothing while no controls exist.
 */
package com.ZalviVik.VectorTransform;

import com.ZalviVik.Scene.STLayer;
import com.ZalviVik.Settings.STComboBoxControl;
import com.ZalviVik.Settings.STProcessPanel;
import com.ZalviVik.Table.STColumn;
import com.ZalviVik.Table.STTable;

/**
 * The "Attributes" tab of the merge transform: for each attribute column of the input, how the
 * values of the merged features are combined. The combo index is the operation code
 * (STMerge.NUMERIC_*, DATE_*, STRING_*) of the column's type.
 */
public class STMergeAttributePanel extends STProcessPanel
{
	private static final String[]	NumericOperations = { "Average", "Minimum", "Maximum", "Sum" };
	private static final String[]	DateOperations = { "First", "Minimum", "Maximum" };
	private static final String[]	StringOperations = { "First", "Concatenate" };

	private STComboBoxControl[]	OperationControls = null;

	private STTable GetInputTable() throws Exception
	{
		STMerge	TheProcess = (STMerge)GetObject();
		// The first input is cast to a layer; with no layer there is no table and so no controls.
		STLayer	TheLayer = (STLayer)TheProcess.GetInput(0);
		STTable	Result = null;

		if (TheLayer != null)
		{
			Result = TheLayer.GetTable();
		}
		return Result;
	}

	public void SetSettingsToUI() throws Exception
	{
		super.SetSettingsToUI();
		STMerge	TheProcess = (STMerge)GetObject();
		STTable	TheTable = GetInputTable();
		int[]	Operations = TheProcess.GetAttributeOperations();

		ResetControls();
		// Cleared before rebuilding so that a missing table leaves no stale controls to be read
		// back.
		OperationControls = null;
		if (TheTable != null)
		{
			OperationControls = new STComboBoxControl[TheTable.GetNumColumns()];
			for (int i = 0; i < OperationControls.length; i++)
			{
				// String operations are the default for any column type other than INTEGER, DOUBLE
				// or DATE.
				String[]	Options = StringOperations;
				switch (TheTable.GetColumn(i).GetType())
				{
				case INTEGER:
				case DOUBLE:
					Options = NumericOperations;
					break;
				case DATE:
					Options = DateOperations;
					break;
				default:
					break;
				}
				int	Selected = 0;
				// A stored code outside this type's options falls back to 0: a DATE column saved
				// with 3 shows "First", since 3 is not below the three date options.
				if ((Operations != null) && (i < Operations.length) && (Operations[i] < Options.length))
				{
					Selected = Operations[i];
				}
				OperationControls[i] = AddComboBoxControl(TheTable.GetHeading(i) + ":", Options, Selected);
			}
		}
	}

	public void GetSettingsFromUI() throws Exception
	{
		super.GetSettingsFromUI();
		STMerge	TheProcess = (STMerge)GetObject();

		if (OperationControls != null)
		{
			int[]	Operations = new int[OperationControls.length];
			for (int i = 0; i < Operations.length; i++)
			{
				Operations[i] = OperationControls[i].GetSelectedIndex();
			}
			TheProcess.SetAttributeOperations(Operations);
		}
	}
}
