/*
 * Sorts a path string into file, database, network or tree handling and routes handler lookups,
 * loads and saves on that basis. Only file paths are passed on to STFileManager for loading and
 * saving. Database paths get an STDatabaseManager handler from GetHandler. Every other combination
 * reports "not implemented" and does nothing, so GetHandler returns null. The shorter Load and
 * Save overloads pass false for the flags they omit.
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
	public enum TYPE
	{
		FILE,
		DATABASE,
		NETWORK,
		TREE,
	}

	/**
	 * The checks run in order: an "http:" or "https:" prefix means network, and a "Name=" prefix
	 * means database. A colon with no slash or backslash means tree, so "a:b" is a tree while
	 * "C:\data\x.txt" is a file because of its backslash. Anything else is a file, including paths
	 * with no colon. A null path throws NullPointerException.
	 */
	public static TYPE GetTypeFromPath(String Path)
	{
		TYPE TheType = TYPE.FILE;

		if(Path.startsWith("http:") || Path.startsWith("https:"))
		{
			TheType = TYPE.NETWORK;
		}
		else if(Path.startsWith("Name="))
		{
			TheType = TYPE.DATABASE;
		}
		else if(Path.contains(":") && !Path.contains("\\") && !Path.contains("/"))
		{
			TheType = TYPE.TREE;
		}

		return TheType;
	}

	/**
	 * TheClass is used only for file paths. A database path gives a new STDatabaseManager whose
	 * path is set to the whole "Name=..." string.
	 */
	@STScriptingFunction(ReturnName = "",Parameters = "Path,TheObject,ShowSettingsDialogs")
	// Notes:
	// - TheClass is passed on to the file handler lookup
	public static STIO GetHandler(STIO.MODE TheMode,String ThePath,Class TheClass) throws Exception
	{
		STIO Result = null;

		switch(STIOManager.GetTypeFromPath(ThePath))
		{
			case FILE:
			{
				Result = STFileManager.GetFileHandler(TheMode,ThePath,TheClass);
				break;
			}
			case DATABASE:
			{
				Result = new STDatabaseManager();
				Result.SetPath(ThePath);
				break;
			}
			case NETWORK:
			{
				STReport.Error("Sorry, not implemented");
				break;
			}
			case TREE:
			{
				STReport.Error("Sorry, not implemented");
				break;
			}
		}

		return Result;
	}

	/**
	 * Only file paths are loaded; the dialog and asynchronous flags are passed to STFileManager
	 * unchanged.
	 */
	public static void Load(String Path,STBase TheObject,boolean ShowSettingsDialogs,boolean LocalAsynchronous) throws Exception
	{
		switch(STIOManager.GetTypeFromPath(Path))
		{
			case FILE:
			{
				STFileManager.LoadFromFile(Path,TheObject,ShowSettingsDialogs,LocalAsynchronous);
				break;
			}
			case DATABASE:
			{
				STReport.Error("Sorry, not implemented");
				break;
			}
			case NETWORK:
			{
				STReport.Error("Sorry, not implemented");
				break;
			}
			case TREE:
			{
				STReport.Error("Sorry, not implemented");
				break;
			}
		}
	}

	/**
	 * Loads without asynchronous loading.
	 */
	@STScriptingFunction(ReturnName = "",Parameters = "Path,TheObject,ShowSettingsDialogs")
	public static void Load(String Path,STBase TheObject,boolean ShowSettingsDialogs) throws Exception
	{
		Load(Path,TheObject,ShowSettingsDialogs,false);
	}

	/**
	 * Loads without settings dialogs and without asynchronous loading.
	 */
	@STScriptingFunction(ReturnName = "",Parameters = "Path,TheObject")
	public static void Load(String Path,STBase TheObject) throws Exception
	{
		Load(Path,TheObject,false,false);
	}

	/**
	 * Only file paths are saved; the other types report an error and write nothing.
	 */
	public static void Save(String Path,STBase TheObject,boolean ShowDialogs,boolean LocalAsynchronous) throws Exception
	{
		switch(STIOManager.GetTypeFromPath(Path))
		{
			case FILE:
			{
				STFileManager.SaveToFile(Path,TheObject,ShowDialogs,LocalAsynchronous);
				break;
			}
			case DATABASE:
			{
				STReport.Error("Sorry, not implemented");
				break;
			}
			case NETWORK:
			{
				STReport.Error("Sorry, not implemented");
				break;
			}
			case TREE:
			{
				STReport.Error("Sorry, not implemented");
				break;
			}
		}
	}

	@STScriptingFunction(ReturnName = "",Parameters = "Path,TheObject,ShowDialogs")
	public static void Save(String Path,STBase TheObject,boolean ShowDialogs) throws Exception
	{
		Save(Path,TheObject,ShowDialogs,false);
	}

	/**
	 * Saves without dialogs and without asynchronous saving.
	 */
	@STScriptingFunction(ReturnName = "",Parameters = "Path,TheObject")
	public static void Save(String Path,STBase TheObject) throws Exception
	{
		Save(Path,TheObject,false,false);
	}
}
