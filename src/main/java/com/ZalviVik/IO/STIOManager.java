/*
 * Sorts a path string into file, database, network or tree by its prefix and characters, then
 * sends handler creation, loading and saving to the matching code. Only file paths are handled by
 * all three operations; database paths get a handler from GetHandler but report "not implemented"
 * from Load and Save, and network and tree paths report it everywhere. The shorter Load and Save
 * overloads pass false for the dialog and asynchronous flags.
 */
package com.ZalviVik.IO;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STIO;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STScriptingClass;
import com.ZalviVik.Base.STScriptingFunction;
import com.ZalviVik.File.STFileManager;

@STScriptingClass
public class STIOManager
{
	public static enum TYPE
	{
		FILE,
		DATABASE,
		NETWORK,
		TREE
	};
	
	//***********************************************************************
	public static TYPE GetTypeFromPath(String Path)
	{
		TYPE TheType = TYPE.FILE;
		if (Path.startsWith("http:") || Path.startsWith("https:"))
			TheType = TYPE.NETWORK;
		else
		if (Path.startsWith("Name="))
			TheType = TYPE.DATABASE;
		else
		if (Path.contains(":") && (!Path.contains("\\") && !Path.contains("/")))
			TheType = TYPE.TREE;
		
		return TheType;
	}
	
	//***********************************************************************
	@STScriptingFunction(ReturnName="",Parameters="Path,TheObject,ShowSettingsDialogs")
	public static STIO GetHandler(STIO.MODE TheMode, String ThePath, Class TheClass) throws Exception
	{
		// Declare a result
		STIO Result = null;
		
		// Create the appropriate input handler
		switch (GetTypeFromPath(ThePath))
		{
		case FILE:
			Result = STFileManager.GetFileHandler(TheMode, ThePath, TheClass);
			break;

		// The database handler keeps the whole "Name=..." path for later use.
		case DATABASE:
			Result = new STDatabaseManager();
			Result.SetPath(ThePath);
			break;

		case NETWORK:
			// Network and tree paths report an error and the method returns null.
			STReport.Error("Sorry, not implemented");
			break;

		case TREE:
			STReport.Error("Sorry, not implemented");
			break;
		}

		return Result;
	}

	//***********************************************************************
	public static void Load(String Path, STBase TheObject, boolean ShowSettingsDialogs, boolean LocalAsynchronous) throws Exception
	{
		// Create the appropriate input handler
		switch (GetTypeFromPath(Path))
		{
		// File loading passes both flags straight through to the file manager.
		case FILE:
			STFileManager.LoadFromFile(Path, TheObject, ShowSettingsDialogs, LocalAsynchronous);
			break;

		case DATABASE:
			STReport.Error("Sorry, not implemented");
			break;

		case NETWORK:
			STReport.Error("Sorry, not implemented");
			break;

		case TREE:
			STReport.Error("Sorry, not implemented");
			break;
		}
	}

	@STScriptingFunction(ReturnName="",Parameters="Path,TheObject,ShowSettingsDialogs")
	public static void Load(String Path, STBase TheObject, boolean ShowSettingsDialogs) throws Exception
	{ Load(Path, TheObject, ShowSettingsDialogs, false); }

	@STScriptingFunction(ReturnName="",Parameters="Path,TheObject")
	public static void Load(String Path, STBase TheObject) throws Exception
	{ Load(Path, TheObject, false, false); }
	
	//***********************************************************************
	public static void Save(String Path, STBase TheObject, boolean ShowDialogs, boolean LocalAsynchronous) throws Exception
	{
		switch (GetTypeFromPath(Path))
		{
		case FILE:
			// Saving mirrors Load: only file paths are written, other types only report an error.
			STFileManager.SaveToFile(Path, TheObject, ShowDialogs, LocalAsynchronous);
			break;

		case DATABASE:
			STReport.Error("Sorry, not implemented");
			break;

		case NETWORK:
			STReport.Error("Sorry, not implemented");
			break;

		case TREE:
			STReport.Error("Sorry, not implemented");
			break;
		}
	}

	@STScriptingFunction(ReturnName="",Parameters="Path,TheObject,ShowDialogs")
	public static void Save(String Path, STBase TheObject, boolean ShowDialogs) throws Exception
	{ Save(Path, TheObject, ShowDialogs, false); }

	@STScriptingFunction(ReturnName="",Parameters="Path,TheObject")
	public static void Save(String Path, STBase TheObject) throws Exception
	{ Save(Path, TheObject, false, false); }
};
