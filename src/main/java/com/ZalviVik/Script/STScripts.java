package com.ZalviVik.Script;

import com.ZalviVik.App.STAppView;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.File.STFileText;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Utility.STSystemUtil;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * This class manages all of the scripts.
 * 
 */
public class STScripts extends STContent
{
	/**
	 * Method called to add menu items to a popup menu created for the branch in the tree
	 */
	protected void AddMenuItems(Container ThePopupMenu) throws Exception
	{
		// Create a button to allow the creation of a new script
		STSystemUtil.AddMenuItem(ThePopupMenu, "Scenes_NewScene", "New Script...", new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				try
				{
					NewScript();
				}
				catch (Exception e) { STReport.Error(e); }
			}
		}
		);
	}
	
	/**
	 * This method is called when a tree node is double clicked
	 * 
	 * @param TheView The view editing this object if this content object is part of
	 * a view system.
	 * 
	 * @exception Exception Thrown if a critical error
	 */
	public void DoubleClickBranch(STAppView TheView) throws Exception
	{
		NewScript();
	}

	/**
	 * Returns true if the class should be allowed as a child content to this object
	 * 
	 * @param TheContent The content object
	 * 
	 * @return Returns true if the content may be added to this object
	 */
	public boolean AllowContent(Class TheContent)
	{
		boolean Allow = false;
		
		if (STRhinoScript.class.isAssignableFrom(TheContent))
		{
			Allow = true;
		}
		
		return Allow;
	}

	/**
	 * Create a new script and show its settings dialog
	 */
	public void NewScript() throws Exception
	{
		STRhinoScript TheProcess = new STRhinoScript();
		STSettingsDialog TheDialog = TheProcess.NewSettingsDialog(this, false, true);
		TheDialog.setVisible(true);
	}
	
	/**
	 * Converts a prototype based JavaScript class file into a class declaration
	 * 
	 * @param ClassName
	 * @throws Exception
	 */
	public static void UpdateJavaScriptFile(String ClassName) throws Exception
	{
		String TheFolderPath = "C:\\inetpub\\wwwroot\\CanvasMapWebsite\\3D\\js\\"; 
		String TheInputPath = TheFolderPath + ClassName + ".js";
		// The input file is overwritten in place.
		String TheOutputPath = TheFolderPath + ClassName + ".js";
		
		// Reading stops at the first null entry, so lines after the file end are ignored; at most
		// 100000 lines are loaded.
		String[] Lines = STFileText.LoadLines(TheInputPath, 100000, STFileText.CHARSET.ASCII);
		boolean HasClass = false;
		String ParentClass = null;
		String ParentSearchString = ClassName + ".prototype=Object.create(";
		String PrototypeFunctionSearchString = ClassName + ".prototype.";
		
		// Determine the parent class for this file
		for (int i = 0; i < Lines.length; i++)
		{
			if (Lines[i] == null)
				break;
			
			String Line = Lines[i];

			if (Line.indexOf("function " + ClassName + "(") == 0)
			{
				HasClass = true;
			}
			
			if (Line.indexOf(ParentSearchString) == 0)
			{
				// If the closing ".prototype);" is absent, EndIndex is -1 and substring throws.
				int EndIndex = Line.indexOf(".prototype);");
				
				ParentClass = Line.substring(ParentSearchString.length(), EndIndex);
			}
		}
		
		// For a parent class Base, calls written as "this.Base_name(" become "super.name(".
		String ParentOverridenFunction = "this." + ParentClass + "_";
		String ParentOverridenDefFunction = ClassName + ".prototype." + ParentClass + "_";
		
		if (HasClass == true)
		{
			// Two extra slots cover the inserted class header and the closing brace; every other
			// line is copied, replaced or dropped.
			String [] NewLines = new String[Lines.length + 2];
			boolean AddedClassDef = false;
			int NewIndex = 0;
			
			for (int i = 0; i < Lines.length; i++)
			{
				if (Lines[i] == null)
					break;
				
				String Line = Lines[i];
				
				// The class header goes before the first constructor or "ClassName." line, so
				// everything above it is copied unindented.
				if ((AddedClassDef == false) && 
					((Line.indexOf("function " + ClassName + "(") == 0) || 
					 (Line.indexOf(ClassName + ".") == 0)
					)
				   )
				{
					NewLines[NewIndex++] = "class " + ClassName + (ParentClass != null ? " extends " + ParentClass : "") + " {";
					AddedClassDef = true;
				}
				
				if (AddedClassDef)
				{
					if (Line.indexOf("function " + ClassName + "(") == 0)
					{
						// Replace constructor line
						NewLines[NewIndex++] = "	constructor(Flag)";
					}
					else if (Line.indexOf(ParentClass + ".call(this,Flag);") != -1)	
					{
						// Replace super call line
						NewLines[NewIndex++] = "		super(Flag);";
					}
					else if ((Line.indexOf(ClassName + ".prototype=Object.create(" + ParentClass + ".prototype") == 0) ||
							 (Line.indexOf(ClassName + ".prototype.constructor=" + ClassName) == 0))
					{
						// Skip the prototype setup lines
					}
					else
					{
						// Prototype definitions of parent-prefixed overrides are dropped from the
						// output.
						if (Line.indexOf(ParentOverridenDefFunction) != -1)	
						{
							// Get rid of the previous default function that overrides parent
							int i1 = 12;
						}
						else if (Line.indexOf(PrototypeFunctionSearchString) != -1)	
						{
							// Add member function header
							String Temp = Line.substring(PrototypeFunctionSearchString.length());
							
							Temp = Temp.replace("=function(", "(");
							
							Temp = "	" + Temp;
							
							NewLines[NewIndex++] = Temp;
						}
						else if (Line.indexOf(ClassName + ".") == 0)
						{
							// Add static member function header
							String Temp = Line.substring(ClassName.length() + 1);

							// Remaining "ClassName." lines become static members, e.g.
							// "Foo.Count=0;" becomes "static Count=0;".
							Temp = "static " + Temp;
							
							NewLines[NewIndex++] = "	" + Temp;
						}
						else if (Line.indexOf(ParentOverridenFunction) != -1)	
						{
							String Temp = Line.replace(ParentOverridenFunction, "super.");

							NewLines[NewIndex++] = "	" + Temp;
						}
						else
						{
							// Add line as is, it might not work!!!
							NewLines[NewIndex++] = "	" + Line;
						}
					}
				}
				else
				{
					NewLines[NewIndex++] = Line;
				}
			}
			
			NewLines[NewIndex++] = "}";
			
			STFileText.SaveLines(TheOutputPath, NewLines);
		}
	}
	
	public static void main(String [] args)
	{
		try
		{
			UpdateJavaScriptFile("CM3Text");
			UpdateJavaScriptFile("CM3THREEBase");
		}
		catch (Exception e)
		{
			STReport.Error(e);
		}
		
		// Exit program	
		System.exit(0);
	}
}
