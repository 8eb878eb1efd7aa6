/*
 * Shows Swing open and save dialogs and turns the user's pick into file paths or STFileSelection
 * objects that carry a file format. Each static entry point builds a short-lived STFileChooser
 * with a mode and a starting format, then calls Private_GetFilePathsFromUser. That method sets up
 * one shared static JFileChooser with filters built from the given formatters, opens it at the
 * previous file's folder or the stored preference folder, and records the chosen files in
 * LastSelectedFiles. A listener on filter changes updates LastSelectedFileFormat and, when saving,
 * swaps the typed name's extension. Results are read back through GetFileSelection or
 * GetPathsFromFiles, while GetFolderPathFromUser uses a separate chooser of its own.
 */
package com.ZalviVik.File;

import com.ZalviVik.App.STPreferences;
import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STIO;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProcess;
import com.ZalviVik.Base.STProcessDataComboBoxItem;
import com.ZalviVik.FileHandlers.STFileSTX;
import com.ZalviVik.Utility.STFileSystemView;
import com.ZalviVik.Utility.STFileUtil;
import com.ZalviVik.Utility.STGUIUtil;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.filechooser.FileSystemView;
import javax.swing.plaf.FileChooserUI;
import javax.swing.plaf.basic.BasicFileChooserUI;

/**
 * The STFileChooser is a standardized way of letting a user choose files and folders.  It can fill JComboBoxes with
 * chosen file paths, and it can fill JTextFields with the file paths of appropriately formatted files.
 */
public class STFileChooser extends STBase
	{
	/**
	 * Created on the first dialog and then reused by every instance, so settings left by one call,
	 * such as title, directory and multi-selection, carry over unless the next call sets them
	 * again.
	 */
	private static JFileChooser TheChooser= null;
	/**
	 * Format attached to every STFileSelection this instance returns; seeded by the constructor
	 * and replaced whenever the user picks one of the STChooserFileFilter filters.
	 */
	private STFileFormatter LastSelectedFileFormat= null;
	/**
	 * Null means nothing is selected: a fresh instance, a cancelled dialog, or an overwrite the
	 * user declined.
	 */
	private File[] LastSelectedFiles= null;
	/**
	 * LOAD or SAVE decides which formatters become filters, whether the open or save dialog is
	 * shown, which preference directory is used, and whether extension rewriting and the overwrite
	 * prompt apply.
	 */
	private STIO.MODE LastSaving= STIO.MODE.LOAD;

	/**
	 * Fills in a format only when none was chosen and files exist, asking STFileManager for the
	 * format that matches the first file's path; any other files get that same format. Must run
	 * after the dialog, since it reads LastSelectedFiles.
	 */
	private void SetupDefaultFileFormat(STIO.MODE TheMode,Class TheClass) throws Exception
		{
		if (LastSelectedFileFormat == null && LastSelectedFiles != null)
			{
			String TheFilePath= LastSelectedFiles[0].getAbsolutePath();
			STFileFormatter TheFormat= STFileManager.GetFileFormat(TheMode,TheFilePath,TheClass);
			LastSelectedFileFormat= TheFormat;
			}
		}
	
	/**
	 * Starts in the folder holding the previous file and preselects that file; for a previous file
	 * /a/b/c.txt the dialog opens in /a/b with c.txt selected. Without a previous file it falls
	 * back to the preference directory for the current mode.
	 */
	private void SetCurrentDirectory(STFileSelection LastSelection)
		{
		File TheCurrentFile= null;
		File TheCurrentDirectory= null;

		if (LastSelection != null)
			{
			TheCurrentFile= LastSelection.GetFile();
			if (TheCurrentFile != null) TheCurrentDirectory= TheCurrentFile.getParentFile();
			}
			
		if (TheCurrentDirectory == null) TheCurrentDirectory= STPreferences.GetCurrentDirectory(LastSaving);
		if (TheCurrentDirectory != null) TheChooser.setCurrentDirectory(TheCurrentDirectory);
		if (TheCurrentFile != null) TheChooser.setSelectedFile(TheCurrentFile);
		}

	/**
	 * LastSelectedFiles changes only when the user approves; on cancel it keeps its old value,
	 * which for the fresh instances built by the static methods is null.
	 */
	private void Private_GetFilePathsFromUser(String Title,STFileFormatter[] TheFileFormats,STFileSelection LastSelection,boolean Multiple) throws Exception
		{
		if (TheChooser == null)
			{
			TheChooser= new JFileChooser();
			FileSystemView TheFileSystemView= TheChooser.getFileSystemView();
			STFileSystemView TheNewView= new STFileSystemView(TheFileSystemView);
			TheChooser.setFileSystemView(TheNewView);
			}

		/// Because TheChooser is STATIC, we have to kill all the old filters.  The accept all filter is only dropped when exactly one file format was passed.
		//
		TheChooser.resetChoosableFileFilters();
		// With exactly one format the All Files filter is removed, so the user must use that
		// format; with none, null or several formats it is kept.
		if (TheFileFormats != null && TheFileFormats.length == 1) TheChooser.setAcceptAllFileFilterUsed(false);
		else TheChooser.setAcceptAllFileFilterUsed(true);

		if (TheFileFormats != null)
			{
			for (int i=0;i < TheFileFormats.length;i++) /// for each type of FileFormatter passed in
				{
				String[] Temp= TheFileFormats[i].GetExtensions();
				if (Temp != null && Temp[0].equals("png")) { int i1= 12; };
				// A formatter becomes a filter only if it supports the current direction, loading
				// or saving, and only if it has a non-empty chooser description.
				if ((LastSaving == STIO.MODE.LOAD && TheFileFormats[i].GetSupportsLoad())
						|| (LastSaving == STIO.MODE.SAVE && TheFileFormats[i].GetSupportsSave()))
					{
					String Description= TheFileFormats[i].GetChooserDescription();
					if (Description != null && !Description.equals(""))
						{
						STChooserFileFilter TheFilter= new STChooserFileFilter(TheFileFormats[i],Description);
						TheChooser.addChoosableFileFilter(TheFilter); /// add the file filter
						}
					}
				}
			}
			
		// Set on every call, because the shared chooser would otherwise keep the previous caller's
		// setting.
		TheChooser.setMultiSelectionEnabled(Multiple);
		
		// Fires when the user switches filters and records that filter's format as the selection's
		// format.
		PropertyChangeListener TheListener= new PropertyChangeListener(){
			@Override
			public void propertyChange(PropertyChangeEvent evt)
				{
				if (evt.getNewValue() instanceof STChooserFileFilter)
					{
					STChooserFileFilter TheFilter= (STChooserFileFilter) evt.getNewValue();
					if (TheFilter != null)
						{
						LastSelectedFileFormat= TheFilter.GetFileFormat();
						// In save mode the typed name's last extension is swapped for the format's
						// first one: "report.txt" with a png filter becomes "report.png",
						// "a.tar.gz" becomes "a.tar.png", and "report" becomes "report.png". If
						// the format has no extensions, "report.txt" ends up as just "report".
						if (LastSaving == STIO.MODE.SAVE)
							{
							// get the current filepath
							// change its extension
							// write it back into the TextField
							FileChooserUI TheUI= TheChooser.getUI();
							if (TheUI instanceof BasicFileChooserUI)
								{
								BasicFileChooserUI TheBasicUI= (BasicFileChooserUI) TheUI;
								String FileName= TheBasicUI.getFileName();
								if (FileName != null)
									{
									int Index= FileName.lastIndexOf(".");
									if (Index != -1) FileName= FileName.substring(0,Index);
									String[] Extensions= LastSelectedFileFormat.GetExtensions();
									if (Extensions != null && Extensions[0] != null)
										{
										FileName= FileName + "." + Extensions[0];
										}
									TheChooser.setSelectedFile(new File(FileName));
									}
								}
							}
						}
					}
				}
			};
		TheChooser.addPropertyChangeListener(JFileChooser.FILE_FILTER_CHANGED_PROPERTY,TheListener);

		// Runs on every call so the shared chooser does not simply open where the last dialog was
		// left.
		SetCurrentDirectory(LastSelection);

		int returnVal= 0;
		// A null title leaves whatever title the shared chooser last showed.
		if (Title != null) TheChooser.setDialogTitle(Title);
		if (LastSaving == STIO.MODE.LOAD)
			{
			returnVal = TheChooser.showOpenDialog(null);
			}
		else
			{
			returnVal = TheChooser.showSaveDialog(null);
			}
		/// TheChooser is shared, so this dialog's listener must not outlive it
		TheChooser.removePropertyChangeListener(JFileChooser.FILE_FILTER_CHANGED_PROPERTY,TheListener);

		// Cancelling or closing the dialog skips this block and leaves LastSelectedFiles
		// unchanged.
		if(returnVal == JFileChooser.APPROVE_OPTION)
			{
			if (!Multiple)
				{
				File TheFile= TheChooser.getSelectedFile();
				LastSelectedFiles= new File[1];
				LastSelectedFiles[0]= TheFile;
				// Overwrite is confirmed only for a single-file save of an existing file; any
				// answer other than OK clears the selection, so callers get null just as if the
				// dialog had been cancelled.
				if (LastSaving == STIO.MODE.SAVE && TheFile.exists())
					{
					int Result = JOptionPane.showConfirmDialog(null,"Do you wish to replace the contents of " + TheFile.getName() + "?","Confirm Overwrite",JOptionPane.OK_CANCEL_OPTION,JOptionPane.WARNING_MESSAGE);
					if (Result != JOptionPane.OK_OPTION) LastSelectedFiles= null;
					}
				}
			else
				{
				LastSelectedFiles= TheChooser.getSelectedFiles();
				}

			if (LastSelectedFiles != null) /// multiple or not, if we have files, lets set the preferences
				{
				// The first file's folder is stored per mode, and SetCurrentDirectory falls back
				// to it on later dialogs.
				STPreferences.SetCurrentDirectory(LastSaving,STFileUtil.GetFolderPathFromPath(LastSelectedFiles[0].getAbsolutePath()));
				}
			}
		}
	
	/**
	 * Replaces the selection without showing a dialog: null clears it, otherwise one File is made
	 * per path in the same order, and the format is left untouched.
	 */
	private void SetFilesFromPaths(String[] TheFilePaths)
		{
		if (TheFilePaths == null)
			{
			LastSelectedFiles= null;
			}
		else
			{
			LastSelectedFiles= new File[TheFilePaths.length];
			for (int i=0;i < LastSelectedFiles.length;i++)
				{
				LastSelectedFiles[i]= new File(TheFilePaths[i]);
				}
			}
		}
	
	/**
	 * Returns absolute paths in selection order, or null when nothing is selected.
	 */
	private String[] GetPathsFromFiles()
		{
		String[] Paths= null;
		if (LastSelectedFiles != null)
			{
			Paths= new String[LastSelectedFiles.length];
			for (int i=0;i < LastSelectedFiles.length;i++)
				{
				Paths[i]= LastSelectedFiles[i].getAbsolutePath();
				}
			}
		return Paths;
		}
	
	/**
	 * Each entry is paired with the same LastSelectedFileFormat, even when several files were
	 * chosen.
	 */
	private STFileSelection[] GetFileSelection()
		{
		STFileSelection[] TheSelection= null;
		if (LastSelectedFiles != null)
			{
			TheSelection= new STFileSelection[LastSelectedFiles.length];
			for (int i=0;i < TheSelection.length;i++)
				{
				TheSelection[i]= new STFileSelection(LastSelectedFiles[i],LastSelectedFileFormat);
				}
			}
		return TheSelection;
		}

	///============================================================
	/// STBase Interface
	//============================================================
	@Override
	public void WriteProperties(STJSONWriter TheWriter) throws Exception
		{
		super.WriteProperties(TheWriter);
		TheWriter.OpenObject("STFileChooser");
		TheWriter.CloseObject();
		}

	@Override
	public void ReadProperties(STJSONReaderNode ParentNode) throws Exception
		{
		super.ReadProperties(ParentNode);
		ParentNode.GetChildNode("STFileChooser");
		}

	///============================================================
	/// Constructor Interface
	//============================================================
	public STFileChooser()
		{}
		
	/**
	 * Seeds the starting format and the mode; both affect the filter setup and listener behaviour
	 * in Private_GetFilePathsFromUser.
	 */
	public STFileChooser(STFileFormatter DefaultFormat,STIO.MODE TheMode) throws Exception
		{
		LastSelectedFileFormat= DefaultFormat;
		LastSaving= TheMode;
		}

	
	///============================================================
	/// Normal Interface
	//============================================================
	public void SetFilePaths(String[] New)
		{
		SetFilesFromPaths(New);
		}

	public String[] GetFilePaths()
		{
		return GetPathsFromFiles();
		}

	public void SetFormat(STFileFormatter New)
		{
		LastSelectedFileFormat= New;
		}
	
	public STFileFormatter GetFormat()
		{
		return LastSelectedFileFormat;
		}

	/**
	 * Offers the STX and JS formats with JS as the default; because two formats are passed, the
	 * All Files filter stays available.
	 */
	public static String GetSTXFilePath(String FilePath,STIO.MODE TheMode,String Title) throws Exception
		{
		FilePath= GetFilePath(FilePath,STFileSTX.JS_FORMAT,TheMode,new STFileFormatter[]{STFileSTX.STX_FORMAT,STFileSTX.JS_FORMAT},Title);
		return FilePath;
		}

	/**
	 * The incoming path and default format are wrapped in an STFileSelection, whose format seeds
	 * the chooser and whose file sets the starting folder. Returns null on cancel or a declined
	 * overwrite.
	 */
	public static String GetFilePath(String FilePath,STFileFormatter DefaultFormat,STIO.MODE TheMode,STFileFormatter[] TheFileFormats,String Title) throws Exception
		{
		String Result= null;
		STFileSelection TheFileSelection= new STFileSelection(FilePath,DefaultFormat);
		STFileChooser MyChooser= new STFileChooser(TheFileSelection.GetFormat(),TheMode);
		MyChooser.LastSaving= TheMode;
		MyChooser.Private_GetFilePathsFromUser(Title,TheFileFormats,TheFileSelection,false);
		STFileSelection[] TheSelection= MyChooser.GetFileSelection();
		if (TheSelection != null) Result= TheSelection[0].GetFilePath();
		return Result;
		}

	/**
	 * Lets the user pick several files; every returned selection shares one format.
	 */
	public static STFileSelection[] GetFileSelections(STFileSelection LastSelection,STIO.MODE TheMode,STFileFormatter[] TheFileFormats,String Title) throws Exception
		{
		STFileFormatter TheFormat= null;
		if (LastSelection != null) TheFormat= LastSelection.GetFormat();
		STFileChooser MyChooser= new STFileChooser(TheFormat,TheMode);
		MyChooser.LastSaving= TheMode;
		MyChooser.Private_GetFilePathsFromUser(Title,TheFileFormats,LastSelection,true);
		STFileSelection[] TheSelection= MyChooser.GetFileSelection();
		return TheSelection;
		}

	/**
	 * Single-file version: returns only the first selection, or null when nothing was chosen.
	 */
	public static STFileSelection GetFileSelection(STFileSelection LastSelection,STIO.MODE TheMode,STFileFormatter[] TheFileFormats,String Title) throws Exception
		{
		STFileSelection Result= null;
		STFileFormatter TheFormat= null;
		if (LastSelection != null) TheFormat= LastSelection.GetFormat();
		STFileChooser MyChooser= new STFileChooser(TheFormat,TheMode);
		MyChooser.LastSaving= TheMode;
		MyChooser.Private_GetFilePathsFromUser(Title,TheFileFormats,LastSelection,false);
		STFileSelection[] TheSelection= MyChooser.GetFileSelection();
		if (TheSelection != null) Result= TheSelection[0];
		return Result;
		}

	/**
	 * The filters are the formatters STFileManager lists for the class and mode, and only the path
	 * is returned, so the format that was picked is discarded.
	 */
	public static String GetFilePathUsingClass(String FilePath,STFileFormatter DefaultFormat,STIO.MODE TheMode,Class TheClass,String Title) throws Exception
		{
		String Result= null;
		STFileChooser MyChooser= new STFileChooser(DefaultFormat,TheMode);
		STFileFormatter[] TheFileFormats= STFileManager.GetFileFormatters(TheClass,TheMode,false);
		STFileSelection LastSelection= new STFileSelection(FilePath,DefaultFormat);
		MyChooser.Private_GetFilePathsFromUser(Title,TheFileFormats,LastSelection,false);
		String[] ThePaths= MyChooser.GetPathsFromFiles();
		if (ThePaths != null) Result= ThePaths[0];
		return Result;
		}

	/**
	 * Filters come from the class's formatters; afterwards SetupDefaultFileFormat supplies a
	 * format from the first file's path when neither LastSelection nor a filter change gave one.
	 */
	public static STFileSelection[] GetFileSelectionsUsingClass(STFileSelection LastSelection,STIO.MODE TheMode,Class TheClass,String Title) throws Exception
		{
		STFileFormatter TheFormat= null;
		if (LastSelection != null) TheFormat= LastSelection.GetFormat();
		STFileChooser MyChooser= new STFileChooser(TheFormat,TheMode);
		STFileFormatter[] TheFileFormats= STFileManager.GetFileFormatters(TheClass,TheMode,false);
		MyChooser.Private_GetFilePathsFromUser(null,TheFileFormats,LastSelection,false);
		MyChooser.SetupDefaultFileFormat(TheMode,TheClass);
		STFileSelection[] ThePaths= MyChooser.GetFileSelection();
		return ThePaths;
		}

	/**
	 * Same as the plural form but returns just the first selection, or null.
	 */
	public static STFileSelection GetFileSelectionUsingClass(STFileSelection LastSelection,STIO.MODE TheMode,Class TheClass,String Title) throws Exception
		{
		STFileSelection Result= null;
		STFileFormatter TheFormat= null;
		if (LastSelection != null) TheFormat= LastSelection.GetFormat();
		STFileChooser MyChooser= new STFileChooser(TheFormat,TheMode);
		STFileFormatter[] TheFileFormats= STFileManager.GetFileFormatters(TheClass,TheMode,false);
		MyChooser.Private_GetFilePathsFromUser(null,TheFileFormats,LastSelection,false);
		MyChooser.SetupDefaultFileFormat(TheMode,TheClass);
		STFileSelection[] ThePaths= MyChooser.GetFileSelection();
		if (ThePaths != null) Result= ThePaths[0];
		return Result;
		}

	/**
	 * The field's current text serves as the previous selection, and the field is overwritten only
	 * when a file is actually returned.
	 */
	public static STFileSelection SetTextFieldToFilePath(JTextField TheBox,STFileFormatter DefaultFormat,STIO.MODE TheMode,STFileFormatter[] TheFileFormats,String Title) throws Exception
		{
		STFileSelection TheFileSelection= new STFileSelection(TheBox.getText(),DefaultFormat);
		TheFileSelection= STFileChooser.GetFileSelection(TheFileSelection,TheMode,TheFileFormats,Title);
		if (TheFileSelection != null) TheBox.setText(TheFileSelection.GetFilePath());
		return TheFileSelection;
		}

	/**
	 * The combo box's selected item, through toString, gives the starting path; a chosen file is
	 * added to the box as an STProcessDataComboBoxItem of type FILE through STGUIUtil.AddItem.
	 */
	public static String AddProcessDataComboBoxItemWithFilePath(JComboBox TheComboBox,STFileFormatter DefaultFormat,STIO.MODE TheMode,STFileFormatter[] TheFileFormats,String Title) throws Exception
		{
		String FilePath= null;
		if (TheComboBox.getSelectedItem() != null) FilePath= TheComboBox.getSelectedItem().toString();
		STFileSelection TheFileSelection= new STFileSelection(FilePath,null);
		TheFileSelection= GetFileSelection(TheFileSelection,TheMode,TheFileFormats,Title);
		if (TheFileSelection != null)
			{
			String TheFilePath= TheFileSelection.GetFilePath();
			STProcessDataComboBoxItem TheItem= new STProcessDataComboBoxItem(STProcess.DATA.FILE,TheFilePath,null);
			STGUIUtil.AddItem(TheComboBox,TheItem,true);
			}
		return FilePath;
		}
	
	/**
	 * Like AddProcessDataComboBoxItemWithFilePath, but the chosen path is added to the box as a
	 * plain string.
	 */
	public static String BrowseForFilePathToAddToComboBox(JComboBox TheComboBox,STFileFormatter DefaultFormat,STIO.MODE TheMode,STFileFormatter[] TheFileFormats,String Title) throws Exception
		{
		String FilePath= null;
		if (TheComboBox.getSelectedItem() != null) FilePath= TheComboBox.getSelectedItem().toString();
		STFileSelection TheFileSelection= new STFileSelection(FilePath,null);
		TheFileSelection= GetFileSelection(TheFileSelection,TheMode,TheFileFormats,Title);
		if (TheFileSelection != null)
			{
			String TheFilePath= TheFileSelection.GetFilePath();
			STGUIUtil.AddItem(TheComboBox,TheFilePath,true);
			}
		return FilePath;
		}

	/**
	 * Uses its own JFileChooser on each call, limited to directories, so none of the shared
	 * chooser's filters or listeners apply. The chosen folder itself is stored as the preference
	 * directory for the mode, and null is returned on cancel.
	 */
	public static String GetFolderPathFromUser(String TheCurrentFolderPath,STIO.MODE TheMode,String Title) throws Exception
		{
		String TheFilePath= null;
		JFileChooser TheChooser= new JFileChooser();
		TheChooser.setDialogTitle(Title);
		TheChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		TheChooser.setAcceptAllFileFilterUsed(false);

		File TheCurrentFolder= null;
		if (TheCurrentFolderPath != null) TheCurrentFolder= new File(TheCurrentFolderPath);
		// The preference folder is used only when no path was given, since any non-null path, even
		// an empty one, produces a File.
		if (TheCurrentFolder == null) TheCurrentFolder= STPreferences.GetCurrentDirectory(TheMode);
		if (TheCurrentFolder != null) TheChooser.setCurrentDirectory(TheCurrentFolder);
		int returnVal= 0;
		if (TheMode == STIO.MODE.LOAD)
			returnVal = TheChooser.showOpenDialog(null);
		else
			returnVal = TheChooser.showSaveDialog(null);
		if (returnVal == JFileChooser.APPROVE_OPTION)
			{
			File TheFile= TheChooser.getSelectedFile();
			if (TheFile != null)
				{
				TheFilePath= TheFile.getAbsolutePath();
				STPreferences.SetCurrentDirectory(TheMode,TheFilePath);
				}
			}
		return TheFilePath;
		}
	}
