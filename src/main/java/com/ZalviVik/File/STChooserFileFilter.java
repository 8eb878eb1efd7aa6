/*
 * Swing file chooser filter that shows directories and any file whose extension appears in a
 * formatter's extension list, under a caller-given description. The formatter is kept so callers
 * can read back which format a selected filter stands for.
 */
package com.ZalviVik.File;

import com.ZalviVik.Utility.STFileUtil;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class STChooserFileFilter extends FileFilter
{
	private STFileFormatter		TheFileFormat = null;
	private String 				TheDescription = null;

	// PUBLIC *****

	public STChooserFileFilter(STFileFormatter Format, String NewDescription)
	{
		TheFileFormat = Format;
		TheDescription = NewDescription;
	}

	// ===================================================================================================

	public String getDescription()
	{
		return TheDescription;
	}

	// ===================================================================================================

	public boolean accept(File TheFile)
	{
		boolean Result = false;
		
		// Directories always pass, so the user can still browse into them.
		if (TheFile.isDirectory() == true)
		{
			Result = true;
		}
		else
		{
			String TheExtension = STFileUtil.GetFileExtension(TheFile.getAbsolutePath());
		
			String TheExtensions[] = TheFileFormat.GetExtensions();
			
			if (TheExtensions == null)
			{
				int x = 12;
			}
			
			// Any exact, case-sensitive String.equals match accepts the file; no match leaves
			// Result false.
			for (int i = 0; i < TheExtensions.length; i++)
				if (TheExtensions[i].equals(TheExtension))
					Result = true;
		}
		
		return Result;
	}

	// ===================================================================================================

	public STFileFormatter GetFileFormat()
	{
		return TheFileFormat;
	}
}
