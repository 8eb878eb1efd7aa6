package com.ZalviVik.Metadata;

import com.ZalviVik.Base.STIO;
import com.ZalviVik.Base.STSettingsPanel;
import com.ZalviVik.Base.STBaseDialog;
import com.ZalviVik.Scene.STLayer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Shows the static metadata file (<file path>.xml) that sits beside a layer's data file. The text
 * is read only.
 */
public class STXMLPanel extends STSettingsPanel
	{
	private JTextArea TheTextArea= new JTextArea();
	private JScrollPane TheScrollPane= new JScrollPane(TheTextArea);

	public STXMLPanel()
		{
		setLayout(null);
		TheTextArea.setEditable(false);
		TheTextArea.setLineWrap(true);
		add(TheScrollPane);
		TheScrollPane.setBounds(10,10,460,300);
		MakeSticky(TheScrollPane,STBaseDialog.STICKY.SIZE,STBaseDialog.STICKY.SIZE,10,10);
		}

	/**
	 * Fills the text from the file of the layer's data source
	 */
	public void SetSettingsToUI() throws Exception
		{
		// The text stays empty when there is no layer, no path or no file, so text from a
		// previously shown layer is cleared.
		String Text= "";
		STLayer TheLayer= (STLayer)GetObject();
		STIO TheSource= TheLayer == null ? null : TheLayer.GetDataSource();
		if (TheSource != null && TheSource.GetPath() != null)
			{
			java.io.File TheFile= new java.io.File(STMetadata.GetMetadataFilePath(TheSource.GetPath()));
			if (TheFile.exists()) Text= new String(Files.readAllBytes(Paths.get(TheFile.getPath())),StandardCharsets.UTF_8);
			}
		TheTextArea.setText(Text);
		// Moves the caret, and with it the view, back to the start of the text.
		TheTextArea.setCaretPosition(0);
		}

	public String GetText()
		{
		return TheTextArea.getText();
		}

	/**
	 * Nothing is written back, since the text cannot be edited.
	 */
	public void GetSettingsFromUI() throws Exception
		{
		}
	}
