/*
 * Numeric spinner made of a right-aligned text field and two arrow buttons painted as triangles.
 * Setup stores the range and step, installs a document whose filter limits replacing edits to
 * unsigned decimal text, and shows the initial value. Each button press parses the text and adds
 * or subtracts Step. When Step is smaller than one it then snaps the result to a multiple of Step,
 * clamps it to Min..Max, writes it back and notifies the one registered listener. SetValue and
 * GetValue convert between the text and a double without clamping.
 */
package com.ZalviVik.Settings;

import com.ZalviVik.Utility.STStringUtil;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;
import javax.swing.text.PlainDocument;

public class STSpinner extends JPanel
{
	private JTextField				TheTextField = null;
	private MyButton					UpButton = null;
	private MyButton					DownButton = null;
	private double						Step = 1;
	private double						Min = 0;
	private double						Max = 100;
	private STSpinnerListener	TheListener = null;

	/**
	 * Inset in pixels from the button edges at which the arrow triangle's vertices are placed.
	 */
	private int								ARROW_OFFSET = 6;

	private class MyButton extends JButton
	{
		private boolean Up = true;

		@Override
		public void paint(Graphics TheGraphics)
		{
			super.paint(TheGraphics);
			Rectangle TheBounds = getBounds();
			int Width = TheBounds.width;
			int Height = TheBounds.height;

			TheGraphics.setColor(Color.black);
			// The up arrow has its apex at top centre and its base along the bottom; for a 20x15
			// button the points are (10,6), (14,9) and (6,9). The down arrow mirrors this
			// vertically.
			if ( Up )
			{
				int[] Xs = new int[]{Width/2,Width-ARROW_OFFSET,ARROW_OFFSET};
				int[] Ys = new int[]{ARROW_OFFSET,Height-ARROW_OFFSET,Height-ARROW_OFFSET};
				TheGraphics.fillPolygon(Xs,Ys,3);
			}
			else
			{
				int[] Xs = new int[]{Width/2,Width-ARROW_OFFSET,ARROW_OFFSET};
				int[] Ys = new int[]{Height-ARROW_OFFSET,ARROW_OFFSET,ARROW_OFFSET};
				TheGraphics.fillPolygon(Xs,Ys,3);
			}
		}
		public MyButton(boolean NewUp)
		{
			Up = NewUp;
		}
	}

	// Only lets numeric text replace document content
	private class TestFilter extends DocumentFilter
	{
		@Override
		public void remove(DocumentFilter.FilterBypass fb,int offset,int length) throws BadLocationException
		{
			super.remove(fb,offset,length);
		}
		@Override
		public void insertString(	DocumentFilter.FilterBypass fb,int offset,String string,AttributeSet attr)
																throws BadLocationException
		{
			super.insertString(fb,offset,string,attr);
		}
		@Override
		public void replace(DocumentFilter.FilterBypass fb,int offset,int length,String text,AttributeSet attrs) throws BadLocationException
		{
			// Accepts the edit when the whole text it leaves is digits with at most one dot, such as
			// "12", "3." or "3.5"; a leading minus is rejected, and insertString bypasses this check.
			Pattern ThePattern = Pattern.compile("^\\d+\\.?\\d*$");
			// Builds the text the document would hold after this edit by splicing the new text
			// into the current contents.
			String NewText = new StringBuilder(fb.getDocument().getText(0,fb.getDocument().getLength())).replace(offset,offset+length,text).toString();
			Matcher TheMatcher = ThePattern.matcher(NewText);
			if ( TheMatcher.matches() ) super.replace(fb,offset,length,text,attrs);
		}
	}
	/**
	 * Clamps the current text to Min..Max and rewrites it formatted; for example, with a range of
	 * 0 to 100, "140" becomes 100. Text that fails to parse is left as it is, because the
	 * exception is swallowed.
	 */
	private void CheckValue()
	{
		try
		{
			String Text = TheTextField.getText();
			double Value = STStringUtil.ParseDouble(Text,false);
			if ( Value < Min ) Value = Min;
			if ( Value > Max ) Value = Max;
			TheTextField.setText(STStringUtil.FormatDouble(Value,10,1));
		}
		catch(Exception e) { }
	}
	private void ChangeValue(double Amount)
	{
		try
		{
			String Text = TheTextField.getText();
			double Value = STStringUtil.ParseDouble(Text,false);
			Value += Amount;
			// Small steps snap the result to a multiple of Step; for example, with Step 0.25, 1.3
			// plus 0.25 gives 1.55, which becomes round(6.2) times 0.25, or 1.5. Steps of size one
			// or more are not snapped.
			if ( Math.abs(Step) < 1 ) Value = Math.round(Value/Step)*Step;
			Text = STStringUtil.FormatDouble(Value,10,1);
			TheTextField.setText(Text);
			// Clamping after the step means repeated presses past Max keep showing Max.
			CheckValue();
		}
		catch(Exception e) { }
	}
	@Override
	public void setBounds(int x, int y, int w, int h)
	{
		super.setBounds(x,y,w,h);

			// The buttons share a 20-pixel strip on the right, each half the height. For example,
			// with w 100 and h 24 the field is 80 wide, the up button is at (80,0,20,12) and the
			// down button is at (80,12,20,12).
			int ButtonLeft = w - 20;
			int ButtonHeight = h/2;
			TheTextField.setBounds(1,1,w-20,h);
			UpButton.setBounds(ButtonLeft,0,20,ButtonHeight);
			DownButton.setBounds(ButtonLeft,ButtonHeight,20,ButtonHeight);
	}
	public STSpinner()
	{
		setLayout(null);

		TheTextField 	= new JTextField();
		UpButton 			= new MyButton(true);
		DownButton 		= new MyButton(false);

		TheTextField.setHorizontalAlignment(JTextField.RIGHT);
		add(TheTextField);
		add(UpButton);
		add(DownButton);

		// Only button presses notify the listener, and only after the text has been updated;
		// typing in the field does not.
		UpButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt)
			{
				ChangeValue(Step);
				if ( TheListener != null ) TheListener.StateChanged();
			}
		});
		DownButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt)
			{
				ChangeValue(-Step);
				if ( TheListener != null ) TheListener.StateChanged();
			}
		});
	}
	public void Setup(double InitialValue,double NewMin,double NewMax,double NewStep,String Format)
	{
		Min = NewMin;
		Max = NewMax;
		Step = NewStep;

		// The document hands out one TestFilter, created on first request, which AbstractDocument
		// applies to its edits.
		PlainDocument TheDocument = new PlainDocument()
		{
	    private TestFilter filter;
	    @Override
	    public DocumentFilter getDocumentFilter()
	    {
	    	if ( filter == null ) filter = new TestFilter();
	    	return filter;
	    }
		};
		TheTextField.setDocument(TheDocument);

		String Text = STStringUtil.FormatDouble(InitialValue,10,1);
		// JTextField.setText goes through the document's replace and thus the filter, so the
		// formatted text is shown only if it matches the filter's pattern.
		TheTextField.setText(Text);
	}
	/**
	 * Only one listener is held; a later call replaces the earlier one.
	 */
	public void addChangeListener(STSpinnerListener NewListener)
	{
		TheListener = NewListener;
	}
	public void SetValue(double New)
	{
		String Text = STStringUtil.FormatDouble(New,10,1);
		TheTextField.setText(Text);
	}
	/**
	 * Returns 0 when the text cannot be parsed; the value is not clamped to Min..Max.
	 */
	public double GetValue()
	{
		double Value = 0;
		try
		{
			String Text = TheTextField.getText();
			Value = STStringUtil.ParseDouble(Text,false);
		}
		catch(Exception e) { }
		return Value;
	}
}
