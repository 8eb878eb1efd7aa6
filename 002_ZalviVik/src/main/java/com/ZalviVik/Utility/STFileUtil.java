package com.ZalviVik.Utility;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class STFileUtil {	
	// Append the second path to the first.
	public static String AppendPaths(String RootPath, String FilePath) {
		String Result = FilePath;

		RootPath = RootPath.replaceAll("\\\\","/");
		FilePath = FilePath.replaceAll("\\\\","/");

		if (!RootPath.isEmpty()) {
			// Only one trailing slash on the root and one leading and trailing slash on the file
			// part are removed.
			if (RootPath.length() > 0 && RootPath.charAt(RootPath.length() - 1) == '/') {
				RootPath = RootPath.substring(0, RootPath.length() - 1);
			}
			if (FilePath.charAt(0) == '/') {
				FilePath = FilePath.substring(1, FilePath.length());
			}
			if (FilePath.charAt(FilePath.length() - 1) == '/') {
				FilePath = FilePath.substring(0, FilePath.length() - 1);
			}
			Result = RootPath + "/" + FilePath;
		}
		return Result;
	}

		// If the needed subfolder(s) does not exist, then this function will create them.
	public static void MakeSureFilePathExists(String TheFilePath) throws Exception {
		String TheFolderPath = GetFolderPathFromPath(TheFilePath);
		if (TheFolderPath == null)
			return;
		Path ThePath = Paths.get(TheFolderPath);

		// Does the part before the filename (the folder path) exist?
		if (!Files.exists(ThePath)) {
			// See if we need to recursively create the parent folder.
			String ParentPath = null;

			// Check to see if the passed in folder path contains a parent folder.
			if (TheFolderPath.endsWith("\\"))
				ParentPath = TheFolderPath.substring(0, TheFolderPath.length() - 2);
			else if (TheFolderPath.endsWith("/"))
				ParentPath = TheFolderPath.substring(0, TheFolderPath.length() - 1);

			if (ParentPath != null && GetFolderPathFromPath(ParentPath) != null)
				// If the folder we just found has a valid parent path, then recursively create the missing folders.
				MakeSureFilePathExists(ParentPath);

			try {
				// Create the needed folder path or subfolders.
				Files.createDirectory(ThePath);
			}
			catch (Exception e) {
				// The original cause is dropped and only the file path is reported.
				throw new Exception("Sorry, could not create the file path " + TheFilePath);
			}
		}
	}

	// Given a file path, return just the file name.
	public static String GetFileNameFromPath(String TheFilePath, boolean IncludeExtension) {
		String TheFileName = TheFilePath;
		if (TheFilePath != null) {
			// A forward slash is preferred, so a backslash is used only when the path has no
			// forward slash at all.
			int Index = TheFilePath.lastIndexOf("/");
			if (Index == -1)
				Index = TheFilePath.lastIndexOf("\\");
			if (Index != -1) {
				TheFileName = TheFilePath.substring(Index + 1);
			}
			// Only the last extension is removed, so "a.tar.gz" gives "a.tar".
			if (!IncludeExtension) {
				Index = TheFileName.lastIndexOf(".");
				if (Index != -1) {
					TheFileName = TheFileName.substring(0, Index);
				}
			}
		}
		return TheFileName;
	}

	// Given a file path, return just the folder path and not the filename.
	public static String GetFolderPathFromPath(String TheFilePath) {
		String TheFolderPath = null;

		if (TheFilePath != null) {
			int Index = TheFilePath.lastIndexOf("/");
			if (Index == -1)
				Index = TheFilePath.lastIndexOf("\\");

			if (Index != -1) {
				// The result keeps the trailing separator, which MakeSureFilePathExists relies on
				// to walk up to the parent.
				TheFolderPath = TheFilePath.substring(0, Index + 1);
			}
		}
		return TheFolderPath;
	}

	// Return the extension from a supplied file path
	public static String GetFileExtension(String New) {
		String Extension = null;

		if (New != null) {
			int i = New.lastIndexOf('.');

			// A leading dot, as in ".profile", or a trailing dot gives no extension. The result is
			// lowercased, so HasExtension needs a lowercase argument.
			if (i > 0 && i < New.length() - 1) {
				Extension = New.substring(i + 1).toLowerCase();
			}
		}
		return Extension;
	}

	// Check to make sure the file extension is the specified value
	public static boolean HasExtension(String TheFilePath, String TheExtension) {
		boolean Result = false;

		String Extension = GetFileExtension(TheFilePath);

		if (Extension != null && Extension.equals(TheExtension)) {
			Result = true;
		}
		return Result;
	}
	
	// Given a file path, return just the file path without the file extension or period
	public static String GetFilePathWithoutExtension(String New) {
		String FilePath = New;
		int Index = New.lastIndexOf(".");
		if (Index != -1 && Index > Math.max(New.lastIndexOf("/"), New.lastIndexOf("\\"))) {
			FilePath = New.substring(0, Index);
		}
		return FilePath;
	}

	public static void DeleteFile(String FilePath) {
		File Temp = new File(FilePath);
		if (Temp.exists()) {
			Temp.delete();
		}
	}

	/**
	 * The folder itself is left in place; delete failures are ignored.
	 */
	public static void DeleteAllContents(String FolderPath) {
		List<String>ListOfFolders = new ArrayList<String>();
		List<String>ListOfFiles = new ArrayList<String>();
		GetAllFilesAndFolders(ListOfFiles, ListOfFolders, FolderPath);

		// Delete the individual files
		for (String TheFilePath : ListOfFiles) {
			File Temp = new File(TheFilePath);
			Temp.delete();
		}

		// Delete the individual folders
		// This should be deepest to shallowest so that no folder will be attempted to be deleted that contains
		// sub-contents.
		for (int i = ListOfFolders.size() - 1; i >= 0; i--) {
			File Temp = new File(ListOfFolders.get(i));
			Temp.delete();
		}
	}

	// Just figure out the name of all files, including those in subfolders, then the subfolders themselves.
	public static void GetAllFilesAndFolders(List<String>ListOfAllFiles, List<String>ListOfAllFolders, String FolderPath) {
		File TheFolder = new File(FolderPath);
		File[] ListOfStuff = TheFolder.listFiles();
		if (ListOfStuff != null) {
			for (File TempFile : ListOfStuff) {
				if (TempFile.isDirectory() && !Files.isSymbolicLink(TempFile.toPath())) {
					ListOfAllFolders.add(TempFile.getAbsolutePath());
					GetAllFilesAndFolders(ListOfAllFiles, ListOfAllFolders, TempFile.getAbsolutePath());
				} else {
					ListOfAllFiles.add(TempFile.getAbsolutePath());
				}
			}
		}
	}
}
