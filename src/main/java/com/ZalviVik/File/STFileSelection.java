package com.ZalviVik.File;

import java.io.File;

/**
 * A file chosen by the user (or named by a process) together with the format it was chosen with.
 * The format, when there is one, gives the handler that reads or writes the file.
 */
public class STFileSelection
	{
	private String FilePath= null;
	private STFileFormatter TheFormat= null;

	///============================================================
	/// Constructor Interface
	//============================================================
	public STFileSelection(String NewFilePath,STFileFormatter NewFormat)
		{
		FilePath= NewFilePath;
		TheFormat= NewFormat;
		}

	/**
	 * The path is stored absolute, resolved against the current working directory when this
	 * selection is made.
	 */
	public STFileSelection(File NewFile,STFileFormatter NewFormat)
		{
		// A null File leaves FilePath null, so GetFile returns null and GetFileHandler passes a
		// null path on.
		if (NewFile != null) FilePath= NewFile.getAbsolutePath();
		TheFormat= NewFormat;
		}

	///============================================================
	/// Normal Interface
	//============================================================
	public String GetFilePath()
		{
		return FilePath;
		}

	/**
	 * Returns null when there is no path
	 */
	public File GetFile()
		{
		File Result= null;
		// An empty path counts as no path and also gives null.
		if (FilePath != null && FilePath.length() > 0) Result= new File(FilePath);
		return Result;
		}

	public STFileFormatter GetFormat()
		{
		return TheFormat;
		}

	/**
	 * A new handler of the selection's format, set to the selection's path. Returns null when the
	 * selection has no format, so the caller can pick a handler from the path.
	 */
	public STFileHandler GetFileHandler() throws Exception
		{
		STFileHandler Result= null;
		if (TheFormat != null)
			{
			Result= TheFormat.GetHandler();
			// FilePath is passed as stored, even when it is null.
			if (Result != null) Result.SetPath(FilePath);
			}
		return Result;
		}

	public String toString()
		{
		return FilePath;
		}
	}
