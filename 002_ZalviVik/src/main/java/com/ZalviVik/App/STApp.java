package com.ZalviVik.App;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STBaseDialog;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STIO;
import com.ZalviVik.Base.STScriptingClass;
import com.ZalviVik.Base.STScriptingFunction;
import com.ZalviVik.BlueSpray.STBlueSprayAboutBox;
import com.ZalviVik.Exception.STExceptionUserCanceled;
import com.ZalviVik.File.STFileProject;
import com.ZalviVik.JOGL.STPanel3D;
import com.ZalviVik.Script.STRhinoScript;
import com.ZalviVik.Symbol.STStyles;
import com.ZalviVik.Tool.STTool;
import com.ZalviVik.Tool.STToolsItemContainer;
import com.ZalviVik.Utility.STBrowserControl;

import java.awt.Container;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.lang.reflect.Constructor;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * The root structure of an ZalviVik application.
 *
 * Holds the application wide state: the current project, preferences,
 * main window, floating windows, clipboard, current tool and macro script.
 */
@STScriptingClass
public class STApp implements ClipboardOwner
{
	/**
	 * Enumated type listing the various windows supported by this application.
	 */
	public enum WINDOW
	{
		TOOL
		,INFO
		,VECTOR_EDIT
		,MEMORY_MONITOR
		,POSITION_3D
	};

	/**
	 * The main frame.
	 */
	private static STAppView TheMainFrame = null;

	/**
	 * The global main window.
	 */
	public static Window TheMainWindow = null;
	
	/**
	 * The global application instance.
	 */
	public static STApp TheApplication = null;

	/**
	 * Set to true when we're past the basic startup stuff.
	 */
	public static boolean Initialized = false;

	static String ourNodeName = "/com/ZalviVik/Test";

	/**
	 * If this is true, then show the dialogs for saving the current document.
	 */
	private static boolean ShowDialogs = true;

	/**
	* The current project.
	*/
	private static STProject TheProject = null;
	
	/**
	 * Fixed capacity of the floating window table. Slots are filled in order and never cleared
	 * here.
	 */
	private static final int MAX_FLOATING_WINDOWS = 20;
	
	private static STBaseDialog [] TheFloatingWindows = new STBaseDialog[MAX_FLOATING_WINDOWS];
	
	/**
	* The preferences dialog.
	*/
	private static STPreferencesDialog ThePreferencesDialog = null;
	
	/**
	* The about box.
	*/
	private static STBlueSprayAboutBox TheAboutBox = null;
	
	/**
	* The tree control supplied by the app.
	*/
	private static STContentTree TreeProject = null;
	
	private static STPreferences ThePreferences = null;
	
	/**
	 * Return the current working directory as part of an overall path.
	 * @return The current working directory.
	 */
	private static String GetUserDirectory()
	{
	   // Stays empty only if reading the property throws. If the property is unset, getProperty
	   // returns null, which callers check for.
	   String Temp = "";
		try
		{
			Temp = System.getProperty("user.dir");
		} 
		catch(Exception ThException)
		{
		}
		return Temp;
	}

	protected void Startup()
	{
		// Registers this instance as the global application. GetApplication returns null until
		// this runs.
		TheApplication = this;
	}

	public void RequestExit() throws Exception
	{
	}

	public void lostOwnership(Clipboard aClipboard, Transferable aContents)
	{
	}

	/**
	 * Call the frameworks version of startup.
	 */
	protected void startup()
	{
		Startup();
	}

	/**
	 * Defaults to APPLICATION. APPLET disables file access for preferences, extensions and
	 * shutdown.
	 */
	private static TYPE TheType = TYPE.APPLICATION;

	public enum TYPE
	{
		APPLICATION
		,APPLET
	};

	/**
	 * This is used to initialize the entire program for use, but doesn't show the
	 * main frame.
	 * @param NewTree A new tree handler.
	 * @param NewType The new application base type.
	 * @throws Exception An error occours in initializing the system.
	 */
	public static void Initialize(STContentTree NewTree, TYPE NewType) throws Exception
	{
		TheType = NewType;

		TreeProject = NewTree;
	}

	public static void Terminate() throws Exception
	{
		// Applets neither save preferences nor exit the VM. Otherwise TheMainWindow must already
		// be set, because its bounds are read.
		if (TheType != TYPE.APPLET)
		{
			Rectangle Temp = TheMainWindow.getBounds();
			if (ThePreferences == null)
				GetPreferences();
			ThePreferences.SetMainWindowBounds(new STBounds(Temp));
			// The preferences are saved before System.exit, which does not return.
			ThePreferences.SaveToSTX(GetUserSettingPath("STPreferences.js"));
			System.exit(0);
		}
	}

	
	
	/**
	* Routine to get the last item selected in the project. Returns null if none
	* selected.
	* @return the last selected drawing object, or null if none selected.
	*/
	public static STContent GetLastSelected()
	{
		return TreeProject.GetLastSelectedContent();
	}
	
	public static boolean CheckPasscode(String Value)
	{
		boolean Result = false;
		
		if (Value.equals("PASSCODE_PLACEHOLDER"))
			Result = true;
		
		return Result;
	}
	
	/**
	* Transferable data, used by us for clipboard related classes.
	*/
	private static STContent TheClipboard = null;
	
	private static int TheClipboardAction = 0;
	
	public static void CopyClipbardToSystem()
	{
		if (TheClipboard != null)
		{
			STTransferableData TheTransferable = new STTransferableData(TheClipboard);
			TheTransferable.SetTransferAction(TheClipboardAction);
			Clipboard TheSystemClipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
			// The application is registered as owner so that lostOwnership is called when another
			// program takes the clipboard.
			TheSystemClipboard.setContents(TheTransferable, STApp.GetApplication());
		}	
	}
	
	public static void SetClipboardContents(int TransferAction)
	{
		// TreeProject must have been set through Initialize, otherwise this call fails.
		STContent TheContent = TreeProject.GetLastSelectedContent();
		
		if (TheContent != null)
		{
			SetClipboardContents(TransferAction, TheContent);
		}	
	}
	
	  public static void SetClipboardContents(int TransferAction, STContent TheContent)
	  {
			TheClipboard = TheContent;
			TheClipboardAction = TransferAction;
	  }
	/**
	* Paste whatever is currently in the clipboard.
	*/
	public static void PasteClipboardContents() throws Exception
	{
		boolean Result = false;
		
		if (TheClipboard != null)
		{
			// The target is locked before the drop and always unlocked in the finally block, even
			// if Drop throws.
			STContent TheTarget = (STContent) GetProject().LockFirstDescendent(-1, true, STContent.class, true);
	
			if (TheTarget != null)
			{
				try
				{
					// The stored transfer action, for example copy versus move, is passed to the
					// drop unchanged.
					Result = TheTarget.Drop(TheClipboard, null, null, TheClipboardAction);
				}
				finally
				{
					TheTarget.Unlock(true);
				}
			}
		}
		else
		{
			STContent TheTarget = (STContent) GetProject().LockFirstDescendent(-1, true, STContent.class, true);
	
			if (TheTarget != null)
			{
				try
				{
					TheTarget.Paste();
				}
				finally
				{
					TheTarget.Unlock(true);
				}
			}
		}
	}

	/**
	* If this is true, then show the dialogs asking for changes to be saved, etc.
	* @return true if we should show dialogs.
	* @see #SetShowDialogs
	*/
	public static boolean GetShowDialogs()
	{
		return ShowDialogs;
	}

	/**
	* Set whether we show dialogs for mundane stuff such as saving the current
	* with a prompt, or whether we, say, complete a dumb script.
	* @param NewShowDialogs true if we should show dialogs, false otherwise.
	* @see #GetShowDialogs
	*/
	public static void SetShowDialogs(boolean NewShowDialogs)
	{
		ShowDialogs = NewShowDialogs;
	}

	/**
	* Show the preferences dialog.
	*/
	public static void ShowPreferences(boolean DoingStartup) throws Exception
	{
		if (ThePreferences == null)
			GetPreferences();

		ThePreferencesDialog = new STPreferencesDialog(null, true, ThePreferences, null);
		ThePreferences.AddSettingsPanels(ThePreferencesDialog);
		ThePreferencesDialog.UpdateBounds();
		ThePreferencesDialog.SetDoingStartup(DoingStartup);
		SetLocationRelativeToMainFrame(ThePreferencesDialog);
		ThePreferencesDialog.setVisible(true);
	}
		
	public static STPreferences GetPreferences() throws Exception
	{
		if (ThePreferences == null)
		{
			// The preferences are created once, on first use. The file is read only outside
			// applets and only when it exists, so a first run keeps the defaults.
			ThePreferences = new STPreferences();
			
			if (TheType != TYPE.APPLET)
			{
				String TheFilePath = GetUserSettingPath("STPreferences.js");
				File TheFile= new File(TheFilePath);

				if (TheFile.exists())
					ThePreferences.LoadFromSTXFile(TheFilePath);
			}
		}
		
		return ThePreferences;
	}
	
	public static boolean ShowFeature(STBase.PHASE ThePhase) throws Exception
	{
		boolean Result = false;
		
		STBase.PHASE PreferedPhase = STApp.GetPreferences().GetDevelopmentPhase();
		
		// A feature shows when its phase ordinal is at or beyond the preferred development phase.
		// So the order of the PHASE constants decides which features appear.
		if (ThePhase.ordinal() >= PreferedPhase.ordinal())
			Result = true;
		
		return Result;
	}
	
	public static void ShowAboutBox() throws Exception
	{
		if (TheAboutBox == null)
		{
			// The about box is built once and reused on later calls.
			TheAboutBox = new STBlueSprayAboutBox(GetMainFrame());
		}
		
		SetLocationRelativeToMainFrame(TheAboutBox);
		TheAboutBox.setVisible(true);
	}

	/**
	* Set the dialog's location to the default for a center position 
	* over the main frame.
	* @param TheDialog the dialog to position.
	*/
	public static void SetLocationRelativeToMainFrame(JDialog TheDialog)
	{
		Frame TheFrame = GetMainFrame();
		
		// Without a main frame the dialog keeps its current location.
		if (TheFrame != null)
			TheDialog.setLocationRelativeTo(TheFrame);
	}
	
	public static Frame GetMainFrame()
	{
		Frame TheFrame = null;

		// Only a view that is a JFrame counts as the main frame. Any other view gives null.
		if (TheMainFrame instanceof JFrame)
			TheFrame = (JFrame) TheMainFrame;

		return TheFrame;
	}
	
	/**
	* Return the main app view.
	* @return The main app view.
	*/
	public static STAppView GetAppView()
	{
		return TheMainFrame;
	}

	/**
	* Set the main app view.
	* @param New The main app view.
	*/
	public static void SetAppView(STAppView New)
	{
		TheMainFrame = New;
	}

	/**
	* Clear the current project, or create one if none exists, and make it the active project.
	* @param AddDefaults If true, add the default children to the project.
	*/
	public static void NewProject(boolean AddDefaults) throws Exception
	{
		// An existing project object is reused and emptied rather than replaced, so references to
		// it stay valid.
		if (TheProject != null)
		{
			TheProject.RemoveAllContent();
			System.gc();
		}
		else
		{
			TheProject = new STProject();
		}
		TheProject.SetFilePath(null);

		if (AddDefaults)
		{
			TheProject.AddDefaultChildren();
		}
		
		SetProject(TheProject);
	}

	public static void SetProject(STProject New) throws Exception
	{
		TheProject = New;
		// The project and the tree are linked both ways, and the project starts expanded and not
		// dirty.
		TheProject.SetTree(TreeProject);
		TreeProject.SetRootContent(TheProject);
		TheProject.SetExpanded(true);
		TheProject.SetProjectDirty(false);
	}

	
	public static void OpenProject(String FilePath) throws Exception
	{
		// The existing project is cleared first so the file loads into an empty tree.
		NewProject(false);
		
		try
		{
			STFileProject TheFileProject = new STFileProject(TheProject);
			TheFileProject.SetPath(FilePath);
			TheFileProject.SetMode(STIO.MODE.LOAD);
			TheFileProject.SetOutput(0, TheProject);
			TheFileProject.Run();
		}
		catch(Exception ThException)
		{
			// On a failed load the partial project is replaced by a default one, then the error is
			// passed on to the caller.
			NewProject(true);
			
			throw ThException;
		}
	}

	
	public static void SaveProject(String TheFilePath) throws Exception
	{
		STFileProject TheFileProject = new STFileProject(TheProject);
		TheFileProject.SetPath(TheFilePath);
		TheFileProject.SetMode(STIO.MODE.SAVE);
		TheFileProject.SetInput(0, TheProject);
		TheFileProject.Run();
	}
	
	/**
	 * If we're set to show dialogs, show a dialog asking if we should save.
	 * @throws Exception An error occours in doing this.
	 */
	public static void CheckForSaveChanges() throws Exception
	{
		// The prompt only appears for a dirty project while dialogs are enabled. NO continues
		// without saving, and CANCEL aborts the caller through STExceptionUserCanceled.
		if ((TheProject != null) && (TheProject.GetDirty()) && (GetShowDialogs()))
		{
			int Status = JOptionPane.showConfirmDialog(null, "Save changes to the existing project?", "Save changed project", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
			
			if (Status == JOptionPane.YES_OPTION)
				TheProject.SaveToSTX();
			else if ((Status == JOptionPane.CANCEL_OPTION) || (Status == JOptionPane.CLOSED_OPTION))
				throw new STExceptionUserCanceled();
		}
	}
	
	public static void SetupProjectFromPreferences() throws Exception
	{
		NewProject(true);
		
		if (ThePreferences == null)
			GetPreferences();
		
		TheProject.Setup(ThePreferences);
	}

	/**
	* Get the current project.
	* @return The project, or null if not found yet.
	*/
	public static STProject GetProject()
	{
		return TheProject;
	}

	/**
	* Return the styles of the given type from the current project.
	* @return The styles, or null if there is no project.
	*/
	public static STStyles GetStyles(STStyles.TYPE StyleType)
	{
		STStyles TheDrawStyles = null;

		if (TheProject != null)
			TheDrawStyles = TheProject.GetStyles(StyleType);

		return TheDrawStyles;
	}

	/**
	* Clear the selection in the main view and apply UnselectContents to the project.
	*/
	public static void UnselectAll() throws Exception
	{
		// The view selection is cleared before the project contents are unselected.
		if (TheMainFrame != null)
			TheMainFrame.SelectedChanged(null);

		if (TheProject != null)
			TheProject.UnselectContents();
	}

	/**
	* Set our initialized flag to true.
	*/
	public static void SetInitialized()
	{
		Initialized = true;
	}

	/**
	* Get the value of the initialized flag, which signals that something has marked
	* this system for initializing.
	*/
	public static boolean GetInitialized()
	{
		return Initialized;
	}

	/**
	 * Set the main window to the parameter window.
	 * @param New The main application window.
	 */
	public static void SetMainWindow(Window New)
	{
		TheMainWindow = New;
	}

	/**
	 * Return the main application window.
	 * @return The main application window.
	 */
	public static Window GetMainWindow()
	{
		return TheMainWindow;
	}
	
	/**
	 * Return the main application.
	 * @return The main application.
	 */
	public static STApp GetApplication()
	{
		return TheApplication;
	}

	/**
	 * Size the main window from the preferences, or to a default size.
	 * @throws Exception An error occours in doing this.
	 */
	public static void SetupMainWindow() throws Exception
	{   
		if (TheMainWindow != null)
		{
		   if (ThePreferences == null)
		      GetPreferences();
			// Saved bounds are used when present. Otherwise the window is placed at 100,100 with a
			// size of 600 by 400. Nothing happens without a main window.
			STBounds TheBounds = ThePreferences.GetMainWindowBounds();
   		
   		if (TheBounds != null)
   			TheMainWindow.setBounds(TheBounds.GetRectangle());
   		else
   			TheMainWindow.setBounds(100, 100, 600, 400);
   
   		TheMainWindow.invalidate();
   		TheMainWindow.repaint();
		}
	}
	
	/**
	 * Called by listeners when they show or hide windows which results
	 * in their being a change in the number of visible windows.
	 * @param TheWindow Window to change the visiblity.
	 * @param Visible If true window is now visible. If false, then not visible.
	*/
	public static void WindowVisiblilityChanged(Container TheWindow, boolean Visible)
	{
		if (TheMainFrame != null)
			TheMainFrame.WindowVisiblilityChanged(TheWindow, Visible);
	}
	
	public static STBaseDialog GetFloatingWindow(Class TheClass)
	{
		STBaseDialog Result = null; 
		
		// Returns the first slot whose window is of the given class or a subclass of it. Searching
		// for a base class can therefore return a window of a derived class.
		for(int i = 0;(i < MAX_FLOATING_WINDOWS) && (Result == null);i++)
		{
			if ((TheFloatingWindows[i] != null) && (TheClass.isAssignableFrom(TheFloatingWindows[i].getClass())))
				Result = TheFloatingWindows[i];
		}

		return Result;
	}
	
	public static void ShowFloatingWindow(Class TheClass) throws Exception
	{
		STBaseDialog TheWindow = GetFloatingWindow(TheClass);
		
		if (TheWindow == null)
		{
			// The class must have a public no-argument constructor, or getConstructor throws and
			// no window is created.
			Constructor TheConstructor = (Constructor) TheClass.getConstructor();
			TheWindow = (STBaseDialog) TheConstructor.newInstance();

			int Index = -1;
			// The new window goes into the first empty slot. If all MAX_FLOATING_WINDOWS slots are
			// taken, it is still shown but not stored. A later call for the same class then builds
			// another instance.
			for(int i = 0;(i < MAX_FLOATING_WINDOWS) && (Index == -1);i++)
			{
				if (TheFloatingWindows[i] == null)
					Index = i;
			}
			
			if (Index != -1)
				TheFloatingWindows[Index] = TheWindow;
		}
		
		TheWindow.setVisible(true);
	}
	
	public static void ShowFloatingWindows() throws Exception
	{
		// Every occupied slot is shown or hidden, including windows the user closed. Empty slots
		// are skipped.
		for(int i = 0;i < MAX_FLOATING_WINDOWS;i++)
		{
			if (TheFloatingWindows[i] != null)
				TheFloatingWindows[i].setVisible(true);
		}
	}

	public static void HideFloatingWindows() throws Exception
	{
		for(int i = 0;i < MAX_FLOATING_WINDOWS;i++)
		{
			if (TheFloatingWindows[i] != null)
				TheFloatingWindows[i].setVisible(false);
		}
	}

	public static void UpdateMemoryMonitor()
	{
		// The monitor is updated only if it has been created. No window is opened here.
		STBaseDialog TheWindow = GetFloatingWindow(STMemoryMonitorWindow.class);
		
		if (TheWindow != null)
		{
			STMemoryMonitorWindow TheMonitorWindow = (STMemoryMonitorWindow) TheWindow;
			TheMonitorWindow.Update();
		}
	}
	
	public static void ShowLaunchWindows() throws Exception
	{
		if (ThePreferences == null)
			GetPreferences();
		
		// Either the preferences dialog is shown at startup or the project is set up directly from
		// the preferences, never both here.
		if (ThePreferences.GetShowPreferencesOnLaunch())
			ShowPreferences(true);
		else
		     SetupProjectFromPreferences();

		if (ThePreferences.GetShowAboutOnLaunch())
			ShowAboutBox();
	}
	
	public static void SetType(TYPE New)
	{
		TheType = New;
	}
	
	public static TYPE GetType()
	{
		return TheType;
	}

	/**
	 * With user.dir "/home/u" and Name "STPreferences.js", the result is
	 * "/home/u/STSettings/STPreferences.js". The result is null when the directory is null.
	 */
	public static String GetUserSettingPath(String Name)
	{
		String Temp = GetUserDirectory();

		if (Temp != null)
			Temp = Temp + "/STSettings/" + Name;
		
		return Temp;
	}
	
	/**
	 * Automatically loaded and run extensions are stored int his path.
	 * @return The extension directory path, or null when running as an applet.
	 */
	public static String GetExtensionPath()
	{
		String Temp = null;

		if (TheType != TYPE.APPLET)
		{
			Temp = GetUserDirectory();

			// For example "/home/u" gives "/home/u/STExtensions/", with a trailing slash.
			if (Temp != null)
				Temp = Temp + "/STExtensions/";
		}
		return Temp;
	}
	
	public static void DisplayHelp(String HelpFilePath)
	{
		String Temp = GetUserDirectory();

		if (Temp != null)
		{
			if (HelpFilePath == null)
				HelpFilePath = "Introduction.html";
			
			Temp = Temp + "/STUsersGuide/" + HelpFilePath;
		}
		STBrowserControl.displayURL(Temp);
	}
	public static void DisplayHelp(STBase TheObject, String HelpURL)
	{
		String ClassName = TheObject.GetShortClassName();
		String Temp = GetUserDirectory();

		if (Temp != null)
		{
			String HelpURLPath = Temp + "/STUsersGuide/SettingsDialogsHelp/" + ClassName + ".html";
			File TempFile = new File(HelpURLPath);
			
			// A page named after the object's short class name is preferred when it exists.
			// Otherwise the given URL is used. Nothing is shown when the user directory is
			// unknown.
			if (TempFile.exists())
				STApp.DisplayHelp("SettingsDialogsHelp/" + ClassName + ".html");
			else
				STApp.DisplayHelp(HelpURL);
		}
	}

	public static STTool GetCurrentTool()
	{
		return CurrentTool;
	}
	
	public static void SetCurrentTool(STTool NewIndex)
	{
		// A null tool falls back to the arrow tool, so the current tool is never null.
		if (NewIndex == null)
			CurrentTool = STToolsItemContainer.TOOL_ARROW;
		else
			CurrentTool = NewIndex;
	}
	
	private static STTool CurrentTool = STToolsItemContainer.TOOL_ARROW;

	/**
	 * To record complete functions, we use a system of automagically generating variable numbers,
	 * and using them to make it all work on the other end.
	 */
	private static int RecordNumber = 0;
	
	/**
	* Routine to record a function run on the given content as a script that locks
	* the content by its tree path, runs the function and unlocks it again.
	* The script is pushed to the undo stack or appended to the macro script.
	* @param TheContent The content the function was run on.
	* @param FunctionText The function call text, or null to record nothing.
	* @param UndoFlag If true, push the script to the undo stack, otherwise append it to the macro.
	*/
	public void RecordFunction(STContent TheContent, String FunctionText, boolean UndoFlag)
	{
		if (FunctionText != null)
		{
			String TheTreePath = TheContent.GetTreePath();
			if (TheTreePath != null)
				TheTreePath = TheTreePath.replace("\\", "\\\\").replace("'", "\\'");
			RecordNumber++;// should never be zero
			String ContentName = "TheContent" + RecordNumber;
			// The tree path is placed inside single quotes in the generated script.
			String LockString = "var " + ContentName + "=STApp.LockContentFromTreePath('" + TheTreePath + "', -1, true);\n";
			String UnlockString = ContentName + ".Unlock(true);\n";
			String FunctionString = ContentName + "." + FunctionText + ";\n";
			String CompleteString = LockString + FunctionString + UnlockString;
		
			// Undo scripts and macro text are kept apart. Nothing is recorded when FunctionText is
			// null.
			if (UndoFlag)
				STUndo.PushScript(CompleteString);
			else
				AppendMacro(CompleteString);
		}
	}
	
	private static STRhinoScript TheMacroScript = null;
	
	public static void SetMacroScript(STRhinoScript New)
	{
		TheMacroScript = New;
	}
	
	public static STRhinoScript GetMacroScript()
	{
		return TheMacroScript;
	}
	
	public static void AppendMacro(String Text)
	{
		// Without a macro script the text is silently dropped.
		if (TheMacroScript != null)
			TheMacroScript.AppendText(Text);
	}
	
	/**
	 * The current OpenGL 3D panel.
	 */
	private static STPanel3D The3DPanel = null;

	/**
	 * Keep a handy handle to the current 3D panel.
	 * @param New the new 3D panel to set as the 3D panel.
	 */
	public static void Set3DPanel(STPanel3D New)
	{
		The3DPanel = New;
	}

	/**
	 * Return the current OpenGL 3D panel.
	 * @return the current OpenGl panel.
	 */
	public static STPanel3D Get3DPanel()
	{
		return The3DPanel;
	}
	
	@STScriptingFunction(ReturnName = "", Parameters = "TheTreePath,WaitSeconds,RepaintTree")
	public static STContent LockContentFromTreePath(String TheTreePath, float WaitSeconds, boolean RepaintTree) throws Exception
	{
		// Returns null when no project exists. Otherwise the project resolves the path and locks
		// the content.
		STContent Result = TheProject;
		
		if (Result != null)
			Result = TheProject.LockContentFromTreePath(TheTreePath, WaitSeconds, RepaintTree);
		
		return Result;
	}
}
