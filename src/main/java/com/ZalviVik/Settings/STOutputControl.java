/*
 * Shows a labelled output-path text field with a browse button, and tracks which file selection,
 * if any, the shown path came from. The browse listener and SetFileSelection write the path while
 * NumBlocks is raised, so the document listener keeps the selection. Any other change to the text,
 * whether typing or SetText, clears it. As a result, GetFileSelection returns a selection only
 * until the path text is next changed by other means.
 */
package com.ZalviVik.Settings;

import com.ZalviVik.App.STActionListener;
import com.ZalviVik.Base.STIO;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.File.STFileChooser;
import com.ZalviVik.File.STFileSelection;
import com.ZalviVik.Utility.STGUIUtil;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class STOutputControl extends STControl
{
	private JButton						TheBrowseButton = null;
	private STFileSelection		TheFileSelection = null;
	private JTextField				TheTextField = null;
	/**
	 * Counts the programmatic setText calls in progress; while it is above zero, the document
	 * listener leaves TheFileSelection untouched.
	 */
	private int								NumBlocks = 0;

	private class STOutputBrowseListener extends STActionListener
	{
		JTextField		TheTextField = null;

		public STOutputBrowseListener(JTextField New)
		{
			TheTextField = New;
		}

		@Override
		public void ActionPerformed(ActionEvent evt) throws Exception
		{
			// With no selection yet, the chooser is seeded with whatever path is currently typed
			// in the field.
			if ( TheFileSelection == null ) TheFileSelection = new STFileSelection(TheTextField.getText(),null);

			// The chooser's result replaces the stored selection; when it returns null, the
			// selection becomes null and the text is left as it was.
			TheFileSelection = STFileChooser.GetFileSelection(TheFileSelection,STIO.MODE.SAVE,null,"Select an output file");
			if ( TheFileSelection != null )
			{
				// setText fires remove and insert document events; raising NumBlocks stops them
				// from clearing the selection just stored.
				NumBlocks++;
				TheTextField.setText(TheFileSelection.GetFilePath());
				NumBlocks--;
			}

			return;
		}
	}

	@Override
	public int GetMinUnitWidth()
	{
		return 100;
	}
	@Override
	public int GetHeight()
	{
		return 50;
	}
	/**
	 * Only the browse button is repositioned, moved to X while keeping its y, width and height.
	 */
	@Override
	public void SetUnitBounds(int X, int W)
	{
		if ( TheBrowseButton != null )
		{
			Rectangle TheBounds = TheBrowseButton.getBounds();
			TheBrowseButton.setBounds(X,TheBounds.y,TheBounds.width,TheBounds.height);
		}
	}
	public STOutputControl(STControlPanel ThePanel,String TheLabel,int Index)
	{
		setLayout(null);

		AddLabel(TheLabel);

		TheTextField = STGUIUtil.NewTextField(100,10,450,24,null);
		// Manual edits of the path discard the current file selection unless blocked
		TheTextField.getDocument().addDocumentListener(new DocumentListener(){
	    @Override public void changedUpdate(DocumentEvent e) { Update(); }
	    @Override public void removeUpdate(DocumentEvent e) { Update(); }
	    @Override public void insertUpdate(DocumentEvent e) { Update(); }
	    public void Update() { if ( NumBlocks == 0 ) TheFileSelection = null; }
		});

		AddControl(TheTextField);

		try
		{
			// An Index of -1 skips registering the text field with the panel's output layer setup.
			if ( Index != -1 ) ThePanel.SetupOutputLayer(Index,TheTextField);
			// The button starts enabled only if the text field is enabled.
			TheBrowseButton = STGUIUtil.NewBrowseButton(560,1,new STOutputBrowseListener(TheTextField),TheTextField.isEnabled());
		}
		catch(Exception e)
		{
			STReport.Error(e);
		}

		add(TheBrowseButton);
	}
	/**
	 * Clears the selection explicitly, so the new text is treated as a plain typed path.
	 */
	public void SetText(String NewText)
	{
		TheFileSelection = null;
		TheTextField.setText(NewText);
	}
	/**
	 * NewFileSelection must be non-null, since its path is read to fill the field.
	 */
	public void SetFileSelection(STFileSelection NewFileSelection)
	{
		TheFileSelection = NewFileSelection;
		NumBlocks++;
		TheTextField.setText(TheFileSelection.GetFilePath());
		NumBlocks--;
	}
	public STFileSelection GetFileSelection()
	{
		return TheFileSelection;
	}
	public String GetText()
	{
		return TheTextField.getText();
	}
}
