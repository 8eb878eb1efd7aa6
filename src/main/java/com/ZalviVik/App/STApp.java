/*
 * Keeps the application-wide state in static fields and hands it out through static methods: the
 * project shown in the content tree, preferences, the main window and view, floating dialogs, the
 * current tool, clipboard content and the macro script. Initialize must supply the tree before
 * SetProject, NewProject, OpenProject or the selection and clipboard methods run, since they
 * dereference TreeProject. GetPreferences loads preferences lazily from a settings file under the
 * working directory and from a user preference node, and Terminate writes them back before
 * exiting. Recorded edits become script text that finds content again through
 * LockContentFromTreePath.
 */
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
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.io.File;
import java.util.prefs.Preferences;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

//
//
//===================================================
//
// Application class. This is also static so that it
// can easily be accessed by other classes.
//
//===================================================
//
//

@STScriptingClass
public class STApp implements java.awt.datatransfer.ClipboardOwner
{
    //
    // Public enumerations
    public enum      TYPE           { APPLICATION, APPLET };
    public enum      WINDOW        { TOOL, INFO, VECTOR_EDIT, MEMORY_MONITOR, POSITION_3D};


    //
    // Private STApp variables.
    private static  TYPE                   TheType=TYPE.APPLICATION;
    /**
     * Fixed capacity of TheFloatingWindows. A floating window created while all 20 slots are taken
     * is shown but not stored, so GetFloatingWindow cannot find it later.
     */
    private static  final int              MAX_FLOATING_WINDOWS=20;
    /**
     * The top-level view. GetMainFrame returns it as a Frame only when the implementation is a
     * JFrame; for any other implementation it yields null, and dialogs are then not positioned
     * against it.
     */
    private static  STAppView              TheMainFrame=null;
	   /**
	    * Its bounds are restored by SetupMainWindow and saved by Terminate. Terminate dereferences
	    * it for non-applet types, so it must be set before then.
	    */
	   public static  Window                  TheMainWindow=null;
    /**
     * Set by Startup. CopyClipbardToSystem passes it as the owner of the system clipboard
     * contents.
     */
    public static   STApp                  TheApplication=null;
    public static   boolean                Initialized=false;
    /**
     * Path of the java.util.prefs user node that holds the Agreed flag. GetPreferences reads it
     * and Terminate writes it.
     */
    static          String                 ourNodeName = "/com/ZalviVik/Test";
    /**
     * When false, CheckForSaveChanges skips its prompt entirely. STAutomation clears it for script
     * runs.
     */
    private static  boolean                ShowDialogs=true;
    private static  STProject              TheProject=null;
    /**
     * Slots filled from index 0 upward by ShowFloatingWindow. Empty slots stay null and every loop
     * skips them.
     */
    private static  STBaseDialog[]         TheFloatingWindows = new STBaseDialog[MAX_FLOATING_WINDOWS];
    private static  STPreferencesDialog    ThePreferencesDialog=null;
    private static  STBlueSprayAboutBox    TheAboutBox=null;
    private static  STContentTree          TreeProject=null;
    /**
     * Created on first use by GetPreferences. Several methods check for null and call
     * GetPreferences before using it directly.
     */
    private static  STPreferences          ThePreferences=null;
	   /**
	    * Starts as the arrow tool, and SetCurrentTool falls back to it when given null.
	    */
	   private static  STTool                 CurrentTool=STToolsItemContainer.TOOL_ARROW;
	   private static  STRhinoScript          TheMacroScript=null;
    /**
     * Makes each recorded variable name distinct within a script, giving TheContent1, TheContent2
     * and so on. Nothing here resets it.
     */
    private static  int                    RecordNumber=0;
    private static  STPanel3D              The3DPanel=null;
	   /**
	    * Holds a reference to the content, not a copy, so changes made to that content before
	    * pasting are what gets pasted.
	    */
	   private static  STContent              TheClipboard=null;
	   /**
	    * A drag-and-drop action constant. PasteClipboardContents compares it with
	    * DnDConstants.ACTION_MOVE to decide whether a cut source is removed.
	    */
	   private static  int                    TheClipboardAction=0;

    // ------------------------------------------------------
    // GetUserDirectory
    // ------------------------------------------------------
	   private static String GetUserDirectory()
    {
	      // If reading the property throws, this empty start value is what gets returned.
	      String                           Temp="";

	      try
	      {
		        // user.dir is the process working directory, so every settings, extension and help
		        // path built below depends on where the program was started.
		        Temp=System.getProperty("user.dir");
	      }
	      catch(Exception e)
		    { }

	      return(Temp);
    }

    // ------------------------------------------------------
    // Startup
    // ------------------------------------------------------
    protected void Startup()
    {
        // Registers this instance as the one GetApplication returns.
        TheApplication=this;
    }

    // ------------------------------------------------------
    // RequestExit
    // ------------------------------------------------------
    public void RequestExit() throws Exception
    { }

    // ------------------------------------------------------
    // lostOwnership
    // ------------------------------------------------------
    public void 	lostOwnership(java.awt.datatransfer.Clipboard aClipboard,
			                             java.awt.datatransfer.Transferable aContents)
    {

    }

    // ------------------------------------------------------
    // startup
    // ------------------------------------------------------
    protected void 	startup()
    {
        // Lower-case entry point that forwards to Startup, so subclasses override Startup only.
        Startup();
    }



    // ***************************************************************
    // public methods for access to the above private variables.
    // ***************************************************************

    // ------------------------------------------------------
    // Initialize
    // ------------------------------------------------------
	   public static void Initialize(STContentTree NewTree,TYPE NewType) throws Exception
    {
        TheType=NewType;
        // Must happen before any project is set, since SetProject links the project to this tree
        // and the selection and clipboard methods query it.
        TreeProject=NewTree;
    }

    // ------------------------------------------------------
    // Terminate
    // ------------------------------------------------------
    static public void Terminate() throws Exception
    {
		      // For applets nothing is saved and the JVM is not exited. For applications, the
		      // window bounds, the settings file and the Agreed flag are stored first, then the
		      // process ends.
		      if (TheType!=TYPE.APPLET)
        {
	         Rectangle Temp=TheMainWindow.getBounds();

	         // Loads the stored settings if they were never read, so the file is rewritten with
	         // them and the current bounds instead of only what a new object holds.
	         if (ThePreferences==null)
		           GetPreferences();

	         ThePreferences.SetMainWindowBounds(new STBounds(Temp));
	         ThePreferences.SaveToSTX(STApp.GetUserSettingPath("STPreferences.js"));

	         // The Agreed flag lives in the user preference node rather than the settings file.
	         // flush pushes it to the backing store before System.exit.
	         Preferences  prefs  = Preferences.userRoot().node(ourNodeName);
		        boolean  AgreedFlag = ThePreferences.GetAgreed();

            prefs.putBoolean("Agreed", AgreedFlag);
            prefs.flush();

         // Ends the JVM, so no caller of Terminate continues past this point in application mode.
         System.exit(0);

      }
    }

    // ------------------------------------------------------
    // GetLastSelected
    // ------------------------------------------------------
    public static STContent GetLastSelected()
    {
        // Depends on Initialize having set TreeProject. The tree decides what "last selected"
        // means.
        return(TreeProject.GetLastSelectedContent());
    }

	   // ------------------------------------------------------
	   // Check Passcode
	   // ------------------------------------------------------
	   public static boolean CheckPasscode(String	Value)
	   {
	      boolean					Result=false;

		     // Exact, case-sensitive comparison with a fixed literal. A null Value throws
		     // NullPointerException.
		     if (Value.equals("Leatherback")==true)
		        Result=true;

		     return(Result);
	   }

	  // ------------------------------------------------------
	  // Copy from the application clipboard to the system
	  // clipboard
	  // ------------------------------------------------------
	  public static void CopyClipbardToSystem()
	  {
		   // Nothing reaches the system clipboard until SetClipboardContents has stored some
		   // content.
		   if (TheClipboard!=null)
		   {
		   	// Wraps the stored content with its transfer action so it can be offered through the
		   	// system clipboard. The application object is registered as owner, and its
		   	// lostOwnership does nothing.
		   	STTransferableData				TheTransferable=new STTransferableData(TheClipboard);
		   	TheTransferable.SetTransferAction(TheClipboardAction);
         		java.awt.datatransfer.Clipboard 	TheSystemClipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
	         TheSystemClipboard.setContents(TheTransferable,GetApplication());
	      }
	      	
	  }

   	  // ------------------------------------------------------
   	  // Set the clipboard contents with whatever is currently
   	  // selected.
   	  // ------------------------------------------------------
   	  public static void SetClipboardContents(int TransferAction)
	  {
	  	// Copies whatever the tree last selected. With no selection, the clipboard keeps what it
	  	// already held.
	  	STContent 					TheContent=TreeProject.GetLastSelectedContent();
	  	
	  	if (TheContent!=null)
	  		SetClipboardContents(TransferAction,TheContent);
   	  }
   	  
   	  // ------------------------------------------------------
	  // Set the clipboard contents to specified content.
	  // ------------------------------------------------------
	  public static void SetClipboardContents(int TransferAction, STContent TheContent)
	  {
	  	TheClipboard=TheContent;
	  	TheClipboardAction=TransferAction;
	  }
   	  
   	  // ------------------------------------------------------
   	  // Paste anything from the clipboard to the selected item.
   	  // ------------------------------------------------------
   	  public static void PasteClipboardContents() throws Exception
   	  {
   	  	boolean					Result=false;
  	  	  	
   	  	if (TheClipboard!=null)
   	  	{
			// Locks the project descendant that serves as paste target. The matching finally block
			// always releases the lock, even when Drop or RemoveContent throws.
			STContent					TheTarget=GetProject().LockFirstDescendent(-1.0f,true,STContent.class,true);
	
			if (TheTarget!=null)
			{
			       try
			       {
			          STContent					TheSourceParent=TheClipboard.GetParent();

			          // When Drop returns false, the cut cleanup below does not run and the source
			          // stays in place. For example, cut from folder A and paste into B: B
			          // receives a clone, the original's parent is still A, so A loses the
			          // original.
			          Result=TheTarget.Drop(TheClipboard,null,null,TheClipboardAction);
			          // Item containers insert a clone of what is dropped, so a cut source still in
			          // its old place is taken from there (unless it was pasted into itself).
			          if ((Result==true) && (TheClipboardAction==java.awt.dnd.DnDConstants.ACTION_MOVE) &&
			              (TheSourceParent!=null) && (TheClipboard.GetParent()==TheSourceParent) && (TheTarget!=TheClipboard))
			             TheSourceParent.RemoveContent(TheClipboard,false);
			       }
			       finally
			       { TheTarget.Unlock(true); }
			}
  	  	}
  	  	else
  	  	{
			// With no application clipboard content, the locked target's own Paste handles the
			// request, under the same lock and unlock pairing.
			STContent					TheTarget=GetProject().LockFirstDescendent(-1.0f,true,STContent.class,true);
	
			if (TheTarget!=null)
			{
			       try
			       { TheTarget.Paste(); }
			       finally
			       { TheTarget.Unlock(true); }
			}
  	  		
  	  	}
   	  }
   
    // ------------------------------------------------------
    // GetShowDialogs
    // ------------------------------------------------------
    public static boolean GetShowDialogs()
    {
        return(ShowDialogs);
    }

    // ------------------------------------------------------
    // SetShowDialogs
    // ------------------------------------------------------
    public static void SetShowDialogs(boolean NewShowDialogs)
    {
        ShowDialogs=NewShowDialogs;
    }

    // ------------------------------------------------------
    // ShowPreferences
    // ------------------------------------------------------
    public static void ShowPreferences(boolean DoingStartup) throws Exception
    {
        // Makes sure preferences exist, since they are handed to the dialog and asked to add its
        // panels.
        if (ThePreferences==null)
            GetPreferences();

        // A fresh dialog is built on every call. Its panels are added before UpdateBounds and
        // positioning, and it is shown last.
        ThePreferencesDialog=new STPreferencesDialog(null,true,ThePreferences,null);
        ThePreferences.AddSettingsPanels(ThePreferencesDialog);
        ThePreferencesDialog.UpdateBounds();
        ThePreferencesDialog.SetDoingStartup(DoingStartup);
        STApp.SetLocationRelativeToMainFrame(ThePreferencesDialog);
        ThePreferencesDialog.setVisible(true);
    }

    // ------------------------------------------------------
    // GetPreferences
    // ------------------------------------------------------
    public static STPreferences GetPreferences() throws Exception
    {
        // Created once and cached, so later calls return the same object. Applets get an object
        // without the file load or the preference-node read.
        if (ThePreferences==null)
	      {
		        ThePreferences=new STPreferences();

	         if (TheType!=TYPE.APPLET)
	         {
        	      String	TheFilePath=GetUserSettingPath("STPreferences.js");
	            File	TheFile=new File(TheFilePath);

	            // A missing settings file is expected on first run and leaves the newly
	            // constructed values in place.
	            if (TheFile.exists()==true)
	               ThePreferences.LoadFromSTXFile(TheFilePath);

		           // The agreed flag is kept in the system preferences
	            Preferences  prefs  = Preferences.userRoot().node(ourNodeName);
		           // Defaults to false when the flag was never stored.
		           boolean      AgreedFlag = prefs.getBoolean("Agreed",false);
            ThePreferences.SetAgreed(AgreedFlag);
	         }
        }

        return(ThePreferences);
    }

    // ------------------------------------------------------
    // ShowFeature
    // ------------------------------------------------------
    public static boolean ShowFeature(STBase.PHASE ThePhase) throws Exception
    {
        boolean              Result=false;
        STBase.PHASE    PreferedPhase=GetPreferences().GetDevelopmentPhase();

        // A feature is shown when its phase is the preferred one or any PHASE constant declared
        // after it. For example, if the preferred phase has ordinal 1, a feature at ordinal 0 is
        // hidden and one at ordinal 2 is shown.
        if (ThePhase.ordinal()>=PreferedPhase.ordinal())
            Result=true;

        return(Result);
    }


    // ------------------------------------------------------
    // ShowAboutBox
    // ------------------------------------------------------
    public static void  ShowAboutBox() throws Exception
    {
        // Created once and reused, so later calls only reposition and show the same box.
        if (TheAboutBox==null)
            TheAboutBox=new STBlueSprayAboutBox(GetMainFrame());

        STApp.SetLocationRelativeToMainFrame(TheAboutBox);
        TheAboutBox.setVisible(true);
    }

    // ------------------------------------------------------
    // SetLocationRelativeToMainFrame
    // ------------------------------------------------------
    public static void SetLocationRelativeToMainFrame(JDialog TheDialog)
    {
        java.awt.Frame  TheFrame=GetMainFrame();

        // Without a Frame main view, the dialog keeps whatever location it already had.
        if (TheFrame!=null)
            TheDialog.setLocationRelativeTo(TheFrame);
    }

    // ------------------------------------------------------
    //  GetMainFrame
    // ------------------------------------------------------
    public static java.awt.Frame GetMainFrame()
    {
        java.awt.Frame  TheFrame=null;

        if (TheMainFrame instanceof JFrame)
            TheFrame=(JFrame) TheMainFrame;

        return(TheFrame);
    }

    // ------------------------------------------------------
    // GetAppView
    // ------------------------------------------------------
    public static STAppView GetAppView()
    {
        return(TheMainFrame);
    }

    // ------------------------------------------------------
    // SetAppView
    // ------------------------------------------------------
    public static void SetAppView(STAppView New)
    {
        TheMainFrame=New;
    }

    // ------------------------------------------------------
    // NewProject
    //
    // Clears the existing project, or creates one if there
    // is none yet.
    // ------------------------------------------------------
    public static void  NewProject(boolean AddDefaults) throws Exception
    {
        // The existing project object is kept and emptied rather than replaced, so OpenProject can
        // load into the same instance afterwards.
        if (TheProject!=null)
        {
            TheProject.RemoveAllContent();
            System.gc();
        }
        else
            TheProject=new STProject();
        // A new project has not been saved yet, so it has no path.
        TheProject.SetFilePath(null);

		   if (AddDefaults==true)
		       TheProject.AddDefaultChildren();

        // SetProject links the tree and clears the dirty flag, so defaults added above do not
        // count as unsaved changes.
        SetProject(TheProject);
    }

    // ------------------------------------------------------
    // SetProject
    // ------------------------------------------------------
    public static void  SetProject(STProject New) throws Exception
    {
        TheProject=New;
        // Links the project and the tree both ways. TreeProject must have been set by Initialize
        // first.
        TheProject.SetTree(TreeProject);
		   TreeProject.SetRootContent(TheProject);
        TheProject.SetExpanded(true);
		   // Marked clean after creation or load, so CheckForSaveChanges does not prompt until an
		   // edit is made.
		   TheProject.SetProjectDirty(false);
    }

    // ------------------------------------------------------
    // OpenProject
    // ------------------------------------------------------
    public static void  OpenProject(String FilePath) throws Exception
    {
	  	   // Clears the current project without defaults so the file supplies all content. The
	  	   // emptied project is the object the loader fills.
	  	   NewProject(false);

		   try
		   {
			    STFileProject         TheFileProject=new STFileProject(TheProject);

       	 TheFileProject.SetPath(FilePath);
       	 TheFileProject.SetMode(STIO.MODE.LOAD);
       	 TheFileProject.SetOutput(0,TheProject);
       	 TheFileProject.Run();
       	 // Recorded only after Run returns without throwing.
       	 TheProject.SetFilePath(FilePath);

       }
       catch (Exception e)
       {
		      // On any load failure, the partly loaded content is cleared and replaced by a
		      // default project. The original exception is then rethrown for the caller to report.
		      NewProject(true);

		      throw e;
	     }
    }

    // ------------------------------------------------------
    // SaveProject
    // ------------------------------------------------------
    public static void  SaveProject(String TheFilePath) throws Exception
    {
	  	      // Writes the current project. If Run throws, the stored file path is left unchanged.
	  	      STFileProject         TheFileProject=new STFileProject(TheProject);

         TheFileProject.SetPath(TheFilePath);
         TheFileProject.SetMode(STIO.MODE.SAVE);
         TheFileProject.SetInput(0,TheProject);
         TheFileProject.Run();
         // File > Save writes to this path from now on.
         TheProject.SetFilePath(TheFilePath);
    }

    // ------------------------------------------------------
    // CheckForSaveChanges
    // ------------------------------------------------------
    public static void CheckForSaveChanges() throws Exception
    {
        // No prompt and no save happen when there is no project, no change, or dialogs are off, so
        // the caller simply continues without saving.
        if ((TheProject!=null) && (TheProject.GetDirty()==true) &&      // Changes have been made
             (STApp.GetShowDialogs()==true))                            // Showing dialogs is allowed
        {
            int	  Status=JOptionPane.showConfirmDialog(null,
                                                         "Save changes to the existing project?",
                                                         "Save changed project",
                                                         JOptionPane.YES_NO_CANCEL_OPTION,
                                                         JOptionPane.WARNING_MESSAGE);

            // Yes saves, No discards, and Cancel or closing the prompt throws
            // STExceptionUserCanceled so the caller stops what it was doing.
            if (Status==JOptionPane.YES_OPTION)
                TheProject.SaveToSTX();
            else if((Status==JOptionPane.CANCEL_OPTION) || (Status==JOptionPane.CLOSED_OPTION))
			            throw new STExceptionUserCanceled();
        }
    }

    // ------------------------------------------------------
    // SetupProjectFromPreferences
    // ------------------------------------------------------
    public static void  SetupProjectFromPreferences() throws Exception
    {
        // Always starts from a new default project before the preferences are applied to it.
        NewProject(true);

        if (ThePreferences==null)
            GetPreferences();

        TheProject.Setup(ThePreferences);
    }

    // ------------------------------------------------------
    // GetProject
    // ------------------------------------------------------
    public static STProject  GetProject()
    {
        return(TheProject);
    }

    // ------------------------------------------------------
    // GetStyles
    // ------------------------------------------------------
    public static STStyles GetStyles(STStyles.TYPE StyleType)
    {
        STStyles   TheDrawStyles=null;

        // Returns null when no project exists yet.
        if (TheProject!=null)
            TheDrawStyles= TheProject.GetStyles(StyleType);

        return(TheDrawStyles);
    }

    // ------------------------------------------------------
    // UnselectAll
    // ------------------------------------------------------
    public static void UnselectAll() throws Exception
    {
        // Both steps are guarded, so this can be called before the view or the project exists.
        if (TheMainFrame!=null)        // Update the appearance, etc.
			TheMainFrame.SelectedChanged(null);

        if (TheProject!=null)
            TheProject.UnselectContents();	// Update the tree
    }


    // ------------------------------------------------------
    // SetInitialized
    // ------------------------------------------------------
    public static void SetInitialized()
    {
        Initialized=true;
    }

    // ------------------------------------------------------
    // GetInitialized
    // ------------------------------------------------------
    public static boolean GetInitialized()
    {
        return(Initialized);
    }

    // ------------------------------------------------------
    // SetMainWindow
    // ------------------------------------------------------
    public static void SetMainWindow(Window New)
    {
        TheMainWindow=New;
    }

    // ------------------------------------------------------
    // GetMainWindow
    // ------------------------------------------------------
    public static Window GetMainWindow()
    {
        return(TheMainWindow);
    }

    // ------------------------------------------------------
    // GetApplication
    // ------------------------------------------------------
    public static STApp GetApplication()
    {
        return(TheApplication);
    }

    // ------------------------------------------------------
    // Setup MainWindow
    //
    // Sets the main window bounds from the preferences, or
    // to a default size if none are stored.
    // ------------------------------------------------------
    public static void SetupMainWindow() throws Exception
    {
    	if (TheMainWindow!=null)
    	{
		      STBounds		TheBounds;

		      if (ThePreferences==null)
		          GetPreferences();

		      TheBounds=ThePreferences.GetMainWindowBounds();

        if (TheBounds!=null)
            TheMainWindow.setBounds(TheBounds.GetRectangle());
	       else
		          TheMainWindow.setBounds(100,100,600,400);

        TheMainWindow.invalidate();
			TheMainWindow.repaint();
	   }
    }

    // ------------------------------------------------------
    // WindowVisiblilityChanged
    // ------------------------------------------------------
    public static void WindowVisiblilityChanged(Container TheWindow, boolean Visible)
    {
        if (TheMainFrame!=null)
            TheMainFrame.WindowVisiblilityChanged(TheWindow,Visible);
    }

    // ------------------------------------------------------
    // GetFloatingWindow
    // ------------------------------------------------------
    public static STBaseDialog GetFloatingWindow(java.lang.Class TheClass)
    {
        STBaseDialog    Result=null;

        // Linear search that stops at the first slot whose dialog is an instance of TheClass or a
        // subclass. For example, asking for STBaseDialog.class returns the dialog in the lowest
        // filled slot.
        for (int i=0;((i<MAX_FLOATING_WINDOWS) && (Result==null));i++)
        {
            if ((TheFloatingWindows[i]!=null) && TheClass.isAssignableFrom(TheFloatingWindows[i].getClass()))
                Result=TheFloatingWindows[i];
        }

        return(Result);
    }

    // ------------------------------------------------------
    // ShowFloatingWindow
    // ------------------------------------------------------
	   public static void ShowFloatingWindow(java.lang.Class TheClass) throws Exception
    {
        STBaseDialog              TheWindow=GetFloatingWindow(TheClass);

        if (TheWindow==null)
        {
            // TheClass needs a public no-argument constructor. Reflection failures, and a failing
            // cast if it is not an STBaseDialog, propagate to the caller.
            java.lang.reflect.Constructor<?> TheConstructor=TheClass.getConstructor();

            TheWindow=(STBaseDialog) TheConstructor.newInstance();
            // Find a free slot
            int Index=-1;

            for (int i=0;((i<MAX_FLOATING_WINDOWS) && (Index==-1));i++)
			      {
				        if (TheFloatingWindows[i]==null)
					          Index=i;
			      }

            // When every slot is full the window is still shown but not registered, so the next
            // call for the same class builds another instance.
            if (Index!=-1)
                TheFloatingWindows[Index]=TheWindow;
        }

        TheWindow.setVisible(true);
    }

    // ------------------------------------------------------
    // ShowFloatingWindows
    // ------------------------------------------------------
    public static void ShowFloatingWindows() throws Exception
    {
        // Only registered windows are affected; unregistered or never-created ones are left alone.
        for (int i=0;i<MAX_FLOATING_WINDOWS;i++)
        {
            if (TheFloatingWindows[i]!=null)
                TheFloatingWindows[i].setVisible(true);
        }
    }

    // ------------------------------------------------------
    // HideFloatingWindows
    // ------------------------------------------------------
    public static void HideFloatingWindows() throws Exception
    {
        for (int i=0;i<MAX_FLOATING_WINDOWS;i++)
        {
            if (TheFloatingWindows[i]!=null)
                TheFloatingWindows[i].setVisible(false);
        }
    }

    // ------------------------------------------------------
    // UpdateMemoryMonitor
    // ------------------------------------------------------
	   public static void UpdateMemoryMonitor()
	   {
	      // Does nothing until a memory monitor window has been opened and registered through
	      // ShowFloatingWindow.
	      STBaseDialog              TheWindow=GetFloatingWindow(STMemoryMonitorWindow.class);

        if (TheWindow!=null)
        {
            STMemoryMonitorWindow   TheMonitorWindow=(STMemoryMonitorWindow) TheWindow;

			TheMonitorWindow.Update();
        }
	   }
	   
    // ------------------------------------------------------
    // ShowLaunchWindows
    // ------------------------------------------------------
    public static void ShowLaunchWindows() throws Exception
    {
        if (ThePreferences==null)
            GetPreferences();

        // Exactly one of these two runs: the preferences dialog opens in startup mode, or the
        // project is built directly from the stored preferences.
        if (ThePreferences.GetShowPreferencesOnLaunch()==true)
            ShowPreferences(true);
        else
            SetupProjectFromPreferences();

        // The about box is decided separately and can appear in either case.
        if (ThePreferences.GetShowAboutOnLaunch()==true)
            ShowAboutBox();
    }

    // ------------------------------------------------------
    // SetType
    // ------------------------------------------------------
    public static void SetType(TYPE New)
    {
        TheType=New;
    }

    // ------------------------------------------------------
    // GetType
    // ------------------------------------------------------
    public static TYPE GetType()
    {
        return(TheType);
    }

    // ------------------------------------------------------
    // User setting file path
    // ------------------------------------------------------
    public static String GetUserSettingPath(String Name)
    {
		      // For example, a working directory of /home/u and Name STPreferences.js give
		      // /home/u/STSettings/STPreferences.js. A forward slash is used on every platform.
		      String					Temp=GetUserDirectory();
		
		      if (Temp!=null)
		        Temp=Temp+"/STSettings/"+Name;

		      return(Temp);
    }

    // ------------------------------------------------------
    // Extension Directory
    // ------------------------------------------------------
    public static String GetExtensionPath()
    {
        String         Temp=null;

        // Applets get null. The path ends with a slash so a file name can be appended directly.
        if (TheType!=TYPE.APPLET)
        {
            Temp=GetUserDirectory();
	        if (Temp!=null)
                Temp=Temp+"/STExtensions/";
        }

        return(Temp);
    }

    // ------------------------------------------------------
    // Main Help File
    // ------------------------------------------------------
    public static void  DisplayHelp(String HelpFilePath)
    {
      String     		Temp=GetUserDirectory();

    	if (Temp!=null)
    	{
		   	if (HelpFilePath==null)
		    	   HelpFilePath="Introduction.html";

	    	Temp=Temp+"/STUsersGuide/"+HelpFilePath;
    	}

        STBrowserControl.displayURL(Temp);
    }


    // ------------------------------------------------------
    // Object Help File
    // ------------------------------------------------------
    public static void  DisplayHelp(STBase TheObject, String HelpURL)
    {
        // Looks for a page named after the object's short class name. If that file is absent it
        // falls back to HelpURL, which the other overload treats as a path under STUsersGuide,
        // opening the introduction when it is null.
        String          ClassName=TheObject.GetShortClassName();
      String     		Temp=GetUserDirectory();

    	if (Temp!=null)
    	{
	    	Temp=Temp+"/STUsersGuide/SettingsDialogsHelp/"+ClassName+".html";

	    	File				TempFile=new File(Temp);

	    	if (TempFile.exists()==true)
	    		DisplayHelp("SettingsDialogsHelp/"+ClassName+".html");
	    	else
	    		DisplayHelp(HelpURL);
    	}
    }

    // ------------------------------------------------------
    // GetCurrentTool
    // ------------------------------------------------------
    public static STTool GetCurrentTool()
    {
        return(CurrentTool);
    }

    // ------------------------------------------------------
    // SetCurrentTool
    // ------------------------------------------------------
    public static void SetCurrentTool(STTool NewIndex)
    {
        // Null selects the arrow tool instead of leaving no tool set.
        if (NewIndex==null)
            CurrentTool=STToolsItemContainer.TOOL_ARROW;
        else
            CurrentTool=NewIndex;
    }

    // ------------------------------------------------------
    // RecordFunction
    // ------------------------------------------------------
    public void  RecordFunction(STContent TheContent,
                                String FunctionText,
                                boolean UndoFlag)
    {
        // Null text records nothing and leaves the counter unchanged.
        if (FunctionText!=null)
        {
            // TheContent must not be null, since its tree path is read first.
            String          TheTreePath=TheContent.GetTreePath();

            // Escape the path so it stays inside the quoted script literal
            if (TheTreePath!=null)
                TheTreePath=TheTreePath.replace("\\","\\\\").replace("'","\\'");

            // Incremented before naming, so each recorded block declares its own variable.
            RecordNumber++;

            String          ContentName="TheContent"+RecordNumber;
            // For example, as the third record, path Project/Layer with text SetName('A') produces
            // var TheContent3=STApp.LockContentFromTreePath('Project/Layer',-1,true); then
            // TheContent3.SetName('A'); then TheContent3.Unlock(true); with each statement on its
            // own line.
            String          LockString="var "+ContentName+"=STApp.LockContentFromTreePath('"+TheTreePath+"',-1,true);\n";
            String          UnlockString=ContentName+".Unlock(true);\n";
            String          FunctionString=ContentName+"."+FunctionText+";\n";
            String          CompleteString=LockString+FunctionString+UnlockString;

            // Undo scripts go to STUndo. Otherwise the text joins the macro script, but only when
            // one has been set.
            if (UndoFlag==true)
                STUndo.PushScript(CompleteString);
            else
                STApp.AppendMacro(CompleteString);
        }
    }

    // ------------------------------------------------------
    // SetMacroScript
    // ------------------------------------------------------
    public static void SetMacroScript(STRhinoScript New)
    {
        TheMacroScript=New;
    }

    // ------------------------------------------------------
    // GetMacroScript
    // ------------------------------------------------------
    public static STRhinoScript GetMacroScript()
    {
        return(TheMacroScript);
    }

    // ------------------------------------------------------
    // AppendMacro
    // ------------------------------------------------------
    public static void AppendMacro(String Text)
    {
        // Text is dropped without notice when no macro script is set.
        if (TheMacroScript!=null)
            TheMacroScript.AppendText(Text);
    }

    // ------------------------------------------------------
    // Set3DPanel
    // ------------------------------------------------------
    public static void Set3DPanel(STPanel3D New)
    {
        The3DPanel=New;
    }

    // ------------------------------------------------------
    // Get3DPanel
    // ------------------------------------------------------
    public static STPanel3D Get3DPanel()
    {
        return(The3DPanel);
    }

    // ------------------------------------------------------
    // LockContentFromTreePath
    // ------------------------------------------------------
    @STScriptingFunction(ReturnName="",Parameters="TheTreePath,WaitSeconds,RepaintTree")
    public static STContent LockContentFromTreePath(String TheTreePath, float WaitSeconds, boolean RepaintTree) throws Exception
    {
        // Returns null when no project exists. Otherwise the project's lookup locks and returns
        // the match, which the caller must Unlock, as recorded scripts do.
        STContent   Result=TheProject;

        if (Result!=null)
          Result=TheProject.LockContentFromTreePath(TheTreePath,WaitSeconds,RepaintTree);

        return(Result);
    }
};
