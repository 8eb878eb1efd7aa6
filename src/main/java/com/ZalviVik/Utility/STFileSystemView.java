/*
 * Wraps another FileSystemView and passes each overridden call on to it unchanged, returning its
 * result. The chooser therefore gets the wrapped view's roots, folders, display names and icons
 * through this type. Calls that are not overridden here run FileSystemView's own code, not the
 * wrapped view's.
 */
package com.ZalviVik.Utility;

import java.io.File;
import java.io.IOException;
import javax.swing.Icon;
import javax.swing.filechooser.FileSystemView;

/**
 * The file system view of the program's file chooser: it hands every request on to the view the
 * chooser came with.
 */
public class STFileSystemView extends FileSystemView
{
	/**
	 * The view that every overridden method delegates to; set only in the constructor.
	 */
	private FileSystemView TheView;

	public STFileSystemView(FileSystemView NewView)
	{
		// When the view is null, each delegated call throws NullPointerException.
		TheView = NewView;
	}

	@Override
	public File createNewFolder(File ContainingDir) throws IOException
	{
		// Folder creation goes to the wrapped view, so its IOException reaches the caller as it
		// is.
		return TheView.createNewFolder(ContainingDir);
	}

	@Override
	public File[] getRoots()
	{
		return TheView.getRoots();
	}

	@Override
	public File getHomeDirectory()
	{
		return TheView.getHomeDirectory();
	}

	@Override
	public File getDefaultDirectory()
	{
		return TheView.getDefaultDirectory();
	}

	@Override
	public File[] getFiles(File Dir, boolean UseFileHiding)
	{
		return TheView.getFiles(Dir, UseFileHiding);
	}

	@Override
	public File getParentDirectory(File Dir)
	{
		return TheView.getParentDirectory(Dir);
	}

	@Override
	public Boolean isTraversable(File TheFile)
	{
		return TheView.isTraversable(TheFile);
	}

	@Override
	public boolean isRoot(File TheFile)
	{
		return TheView.isRoot(TheFile);
	}

	@Override
	public String getSystemDisplayName(File TheFile)
	{
		return TheView.getSystemDisplayName(TheFile);
	}

	@Override
	public Icon getSystemIcon(File TheFile)
	{
		return TheView.getSystemIcon(TheFile);
	}
}
