/*
 * Labelled integer slider placed at fixed pixel positions, with optional range captions above it
 * and an optional units label; GetValue widens the slider position to a double.
 */
package com.ZalviVik.Settings;

import com.ZalviVik.Utility.STGUIUtil;

import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.SwingConstants;

public class STSliderControl extends STControl
{
	private JSlider				TheSlider = null;

	@Override
	public int GetHeight()
	{
		return 70;
	}
	@Override
	public int GetMinWidth()
	{
		return 500;
	}
	@Override
	public int GetMinControlWidth()
	{
		return 300;
	}
	public STSliderControl(String TheLabel,int TheValue,int MinValue,int MaxValue,String MinText,String MaxText,String Units)
	{
		AddLabel(TheLabel);

		// Captions are added only when MinText is non-null: the min caption sits left-aligned at x
		// 200 over the slider's left end, and the max caption at x 300.
		if ( MinText != null )
		{
			JLabel MinLabel = STGUIUtil.NewLabel(200,10,100,20,MinText,SwingConstants.LEFT);
			add(MinLabel);

			JLabel MaxLabel = STGUIUtil.NewLabel(300,10,100,20,MaxText);
			add(MaxLabel);
		}

		TheSlider = new JSlider();
		TheSlider.setBounds(200,30,200,30);
		TheSlider.setMinimum(MinValue);
		TheSlider.setMaximum(MaxValue);
		// Minimum and maximum are set before the value, so JSlider clamps TheValue into range; for
		// example, 150 with a range of 0 to 100 becomes 100.
		TheSlider.setValue(TheValue);
		add(TheSlider);

		if ( Units != null ) AddUnits(Units);

		setLayout(null);
	}
	public final double GetValue()
	{
		return (double)TheSlider.getValue();
	}
}
