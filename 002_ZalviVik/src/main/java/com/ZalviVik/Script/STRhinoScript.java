/*
 * Runs a JavaScript text through Mozilla Rhino as a project process, with an optional line-by-line
 * debugger driven from outside by commands, breakpoints and a shared monitor. DebugScript prepends
 * one importPackage line per entry in PackagesToInclude, enters a Rhino Context, puts the script
 * properties into the scope and evaluates the text; when NextCommand is not GO it installs
 * MyDebugger, whose StackFrame.onLineChange is called for each line. That callback maps Rhino line
 * numbers back to the user's text, decides whether to pause, fills VariableValues and blocks on
 * TheMonitor until another thread calls notify on it. Stop interrupts the running thread, which
 * unwinds the script through a forced exception; DebugScript's finally block always resets the run
 * flags and exits the Context.
 */
package com.ZalviVik.Script;

import com.ZalviVik.App.STActionListener;
import com.ZalviVik.App.STApp;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProcess;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STScriptingClass;
import com.ZalviVik.File.STFileText;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Utility.STFileUtil;
import com.ZalviVik.Utility.STSystemUtil;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.LinkedList;

import org.mozilla.javascript.Callable;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ImporterTopLevel;
import org.mozilla.javascript.ObjArray;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.debug.DebugFrame;
import org.mozilla.javascript.debug.DebuggableScript;
import org.mozilla.javascript.debug.Debugger;

@STScriptingClass
public class STRhinoScript extends STProcess
{
	// Types
	public static enum COMMAND
	{
		/**
		 * Set through SetNextCommand before or during a run; GO runs without a debugger, every
		 * other value installs one and is read again on each line change.
		 */
		NONE,
		STEP_OVER,
		STEP_INTO,
		STEP_OUT,
		PAUSE,
		STOP,
		GO,
		DEBUG
	}
	
	// Public constants
	public static final String[] CorePackages = 
	{
		"java.lang",
		"com.ZalviVik.App",
		"com.ZalviVik.Base",
		"com.ZalviVik.Database",
		"com.ZalviVik.File",
		"com.ZalviVik.Item",
		"com.ZalviVik.Project",
		"com.ZalviVik.Raster",
		"com.ZalviVik.RefSystem",
		"com.ZalviVik.Scene",
		"com.ZalviVik.Symbol",
		"com.ZalviVik.Table",
		"com.ZalviVik.Utility",
		"com.ZalviVik.Vector",
		"com.ZalviVik.Utility",
	};
	
	// Private vars
	private String TheContent = "";
	/**
	 * One import line is generated per entry, so the length of this array is also the offset
	 * between Rhino line numbers and the user's line numbers.
	 */
	private String [] PackagesToInclude =
	{
		// Core packages
		"java.lang",
		"com.ZalviVik.App",
		"com.ZalviVik.Base",
		"com.ZalviVik.Project",
		"com.ZalviVik.Scene",
		"com.ZalviVik.Raster",
		"com.ZalviVik.File",
		"com.ZalviVik.Vector",
		"com.ZalviVik.Table",
	};
	private STRhinoPanel TheDialog = null;
	/**
	 * Defaults to GO, so a plain Run or Process call evaluates the script without any debugger.
	 */
	private COMMAND NextCommand = COMMAND.GO;
	/**
	 * Created lazily by ToggleBreakPoint and set back to null when its last entry is removed; null
	 * means no breakpoints.
	 */
	private LinkedList BreakPoints = null;
	/**
	 * The paused script thread waits on this object; a controller obtained through GetMonitor must
	 * call notify on it inside a synchronized block to resume.
	 */
	private Object TheMonitor = new Object();
	private boolean Debugging = false;
	private boolean RunningAsThread = false;
	private boolean Executing = false;
	private boolean Paused = false;
	/**
	 * Filled by MyDebugger.getFrame for the function or script most recently entered, and used
	 * when a pause evaluates each name into VariableValues.
	 */
	private String [] VariableNames = null;
	private String [] VariableValues = null;
	private DebugFrame TheDebugFrame = null;
	private PrintWriter TheOutput = null;
	private Context TheContext = null;
	private boolean ExceptionThrown = false;
	/**
	 * Set when an interrupt forces the script out, so DebugScript suppresses the error text for
	 * that exception; cleared in its finally block.
	 */
	private boolean ForcedStop = false;
	/**
	 * Holds the thread running DebugScript so Stop can interrupt it; null while nothing runs.
	 */
	private Thread ThisThread = null;
	/**
	 * Rows of [name, value] pairs that PutPropertiesIntoScope turns into string globals.
	 */
	private String [][] TheScriptProperties = null;

	/**
	 * Print stream that only forwards to the wrapped stream; Setup installs it as System.out.
	 */
	private class MyPrintStream extends PrintStream
	{
		public MyPrintStream(OutputStream TheStream)
		{
			super(TheStream);
		}
		
		public void print(String s)
		{
			super.print(s);
		}			
		
	}
	
	/**
	 * Files ending in .js (any case) are read as plain ASCII script text; any other extension uses
	 * the base class format.
	 */
	@Override
	public void LoadFromSTXFile(String TheFilePath) throws Exception
	{
		String Extension = STFileUtil.GetFileExtension(TheFilePath);
		
		if (Extension.equalsIgnoreCase("js"))
		{
			TheContent = STFileText.LoadString(TheFilePath, STFileText.CHARSET.ASCII);
		}
		else
		{
			super.LoadFromSTXFile(TheFilePath);
		}
	}
	
	/**
	 * Mirror of LoadFromSTXFile: a .js path stores only the raw script text, anything else the
	 * base format.
	 */
	public void SaveToSTX(String TheFilePath) throws Exception
	{
		String Extension = STFileUtil.GetFileExtension(TheFilePath);
		
		if (Extension.equalsIgnoreCase("js"))
		{
			STFileText.SaveString(TheFilePath, TheContent);		
		}
		else
		{
			super.SaveToSTX(TheFilePath);
		}
	}
	
	public void WriteProperties(STJSONWriter TheWriter) throws Exception
	{
		super.WriteProperties(TheWriter);
		
		// The script text and packages are nested under their own "STRhinoScript" object after the
		// base class properties.
		TheWriter.OpenObject("STRhinoScript");
		TheWriter.Write("TheContent", TheContent);
		TheWriter.Write("PackagesToInclude", PackagesToInclude);	
		TheWriter.CloseObject();
	}
	
	public void ReadProperties(STJSONReaderNode ParentNode) throws Exception
	{
		super.ReadProperties(ParentNode);
		
		STJSONReaderNode MyNode = ParentNode.GetChildNode("STRhinoScript");
		
		if (MyNode != null)
		{
			// Only the script text is read back; if the key is missing the current text is kept as
			// the default.
			TheContent = MyNode.Get("TheContent", TheContent);
		}
	}
	 
	@Override
	public  void GetProperties(STProperties TheSettings) throws Exception
	{
		super.GetProperties(TheSettings);
		
		if (TheContent != null) { TheSettings.Add(STRhinoScript.class, "TheContent", TheContent); }
		// The package list is flattened to one comma-separated value, which SetProperties splits
		// again on the same delimiter.
		if (PackagesToInclude != null) { TheSettings.Add(STRhinoScript.class, "PackagesToInclude", PackagesToInclude, ","); }
	}

	/**
	 * @throws Exception
	 */
	@Override
	public void SetProperties(STProperties TheSettings) throws Exception
	{
		super.SetProperties(TheSettings);
		
		TheContent = TheSettings.Get(STRhinoScript.class, "TheContent", TheContent);
		// The current array is the default when the setting is absent.
		PackagesToInclude = TheSettings.Get(STRhinoScript.class, "PackagesToInclude", ",", PackagesToInclude);
	}
	
	/**
	 * Method called to add menu items to a popup menu created for the branch in the tree.
	 */
	@Override
	protected void AddMenuItems(Container ThePopupMenu) throws Exception
	{
	 	ThePopupMenu.add(new STMenuItemSettings());

		// Clears any active macro recording first, then runs the current text with whatever
		// NextCommand is set, so a prior debug command still applies.
		STSystemUtil.AddMenuItem(ThePopupMenu, "", "Run", new STActionListener()
			{
				public void ActionPerformed(ActionEvent evt) throws Exception
				{
					STApp.SetMacroScript(null);
					DebugScript(TheContent);			
				}
			}
		);
	 	
	 	// Offers Start or Stop Recording depending on whether this script is the application's
	 	// current macro script.
	 	if (STApp.GetMacroScript() != this)
	 	{
	 		STSystemUtil.AddMenuItem(ThePopupMenu, "", "Start Recording", new STActionListener()
	 		{
	 			public void ActionPerformed(ActionEvent evt) throws Exception
	 			{
	 				STApp.SetMacroScript(STRhinoScript.this);
	 			}
	 		}
	 		);	 			 		
	 	}
	 	else
	 	{
	 		STSystemUtil.AddMenuItem(ThePopupMenu, "", "Stop Recording", new STActionListener()
			{
				public void ActionPerformed(ActionEvent evt) throws Exception
				{
					STApp.SetMacroScript(null);			
				}
			}
	 		);	 			 		
	 	}
	 	super.AddMenuItems(ThePopupMenu);
	}

	/**
	 * This method is called by several objects to add there panels to a settings dialog
	 * 
	 * @param TheDialog The dialog to add the settings panel
	 * 
	 * @exception Exception Thrown if a critical error
	 */
	public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
	{
		super.AddSettingsPanels(TheDialog);
		
		// The Packages tab edits PackagesToInclude and the Script tab edits the text.
		TheDialog.AddTabPanel("Packages", new STImportRhinoPanel(), true);
		TheDialog.AddTabPanel("Script 1", new STRhinoPanel(), true);
	}
	
	/**
	 * Returns the number of process inputs
	 */
	public int GetNumInputs()
	{
		return 0;
	}

	/**
	 * Returns the number of process outputs
	 */
	public int GetNumOutputs()
	{
		return 0;
	}

	/**
	 * Returns true if this process modifies the project
	 */
	public boolean GetModifies()
	{
		return false;
	}

	/**
	 * RunningAsThread stays true only for the duration of DebugScript, which catches its own
	 * exceptions and so returns normally.
	 */
	public void Process() throws Exception
	{
		// Debug the script
		RunningAsThread = true;
		DebugScript(TheContent);			
		RunningAsThread = false;
	}
		
    /**
     * Evaluates a variable name or expression in the scope and this object of a paused frame and
     * returns it as text: "" for undefined, the exception message on failure, "null" for a null
     * result.
     */
    private static String EvaluateExpression(Context cx, STRhinoScript.StackFrame frame, String expr)
	{
	    String resultString = null;
	
	    Debugger saved_debugger = cx.getDebugger();
	    Object saved_data = cx.getDebuggerContextData();
	    int saved_level = cx.getOptimizationLevel();
	    // The debugger is detached during evaluation so the expression's own lines do not reach
	    // onLineChange and pause or recurse.
	    cx.setDebugger(null, null);
	    cx.setOptimizationLevel(-1);
	    cx.setGeneratingDebug(false);
	    try {
		Callable script = (Callable)cx.compileString(expr, "", 0, null);
		// Runs with the frame's scope and this object, so local variables of the paused function
		// resolve by name.
		Object result = script.call(cx, frame.scope, frame.thisObj, ScriptRuntime.emptyArgs);
		if (result == Undefined.instance) {
		    resultString = "";
		} else {
		    resultString = ScriptRuntime.toString(result);
		}
	    } catch (Exception exc) {
		 resultString = exc.getMessage();
	    } finally {
		// Restores the debugger and optimization level that were saved; debug generation is
		// switched back on unconditionally.
		cx.setGeneratingDebug(true);
		cx.setOptimizationLevel(saved_level);
		cx.setDebugger(saved_debugger, saved_data);
	    }
	    if (resultString == null) {
		resultString = "null";
	    }
	    return resultString;
	}
		
	public class ContextData {
		private ObjArray frameStack = new ObjArray();
		private boolean breakNextLine;
		private int stopAtFrameDepth = -1;
		private boolean eventThreadFlag;
		private Exception lastProcessedException;
	
		public int frameCount() 
		{
		    return frameStack.size();
		}
	
		public StackFrame getFrame(int frameNumber) 
		{
		    // Frame 0 is the most recently pushed frame: with three frames, getFrame(0) reads
		    // index 2.
		    int num = frameStack.size() - frameNumber - 1;
		    return (StackFrame)frameStack.get(num);
		}
	
		private void pushFrame(StackFrame frame) 
		{
		    frameStack.push(frame);
		}
	
		private void popFrame() 
		{
		    frameStack.pop();
		}
    }
	
    // Represents a stack frame
    public class StackFrame implements DebugFrame 
	{
    	/**
    	 * Captured in onEnter and used by EvaluateExpression to look up variables while paused.
    	 */
    	public Scriptable scope = null;
    	public Scriptable thisObj = null;
    	private int lineNumber = -1;
    	
    	/**
    	 * Called by Rhino when the frame's function or script starts executing.
    	 */
    	public void onEnter(Context TheContext, Scriptable scope, Scriptable thisObj, Object[] args)
    	{
    		this.scope = scope;
    		this.thisObj = thisObj;
    	}

    	/**
    	 * Called by Rhino before each line; this is where pausing, breakpoints, dialog updates and
    	 * slowed execution all happen, on the script's own thread.
    	 */
    	public void onLineChange(Context TheContext, int TheLineNumber)
    	{
    		lineNumber = TheLineNumber;
    		int PanelLineNumber = TheLineNumber;
    		
    		if (PackagesToInclude != null)
    		{
	    		PanelLineNumber -= PackagesToInclude.length;
    		}

    		// Determine whether we need to pause execution
    		switch (NextCommand)
    		{
    			// Only PAUSE, STEP_INTO, STEP_OUT and STEP_OVER set Paused here; STOP, DEBUG, GO
    			// and NONE leave it unchanged.
    			case STOP:
    				break;
    			case DEBUG:
    				break;
    			case GO:
    				break;
    			case NONE:
    				break;
    			case PAUSE:
    				Paused = true;
       				break;
    			case STEP_INTO:
    				Paused = true;
    				break;
    			case STEP_OUT:
    				Paused = true;
    				break;
    			case STEP_OVER:
    				// Don't stop on the generated import lines
    				if (PanelLineNumber >= 0)
    					Paused = true;
    				break;
    			
    		}

    		// In DEBUG mode the script runs until the mapped line equals a breakpoint's
    		// LineNumber.
    		if (NextCommand == COMMAND.DEBUG)
    		{
	    		// Check with break points to see if we are on a break point
				boolean OnBreakPoint = false;
				
				if (BreakPoints != null)
				{
					Iterator TheIterator = BreakPoints.iterator();
					
					while (TheIterator.hasNext())
					{
						BreakPoint TheBreakPoint = (BreakPoint)TheIterator.next();
						
						if (TheBreakPoint.LineNumber == PanelLineNumber)
						{
							OnBreakPoint = true;
						}
					}
					
					if (OnBreakPoint == true)
					{
	    				Paused = true;
					}
				}
    		}
    		    		
    		// The panel receives the mapped line number so it can highlight the user's own line.
    		if (TheDialog != null)
    			TheDialog.SetLineNumber(Debugging, Executing, Paused, PanelLineNumber);
    		
    		try
    		{
        		if (Paused)
    			{
        			// Values are captured before blocking, so a controller can read
        			// GetVariableValues while the thread waits.
        			VariableValues = new String[VariableNames.length];
        			
        			for (int i = 0; i < VariableNames.length; i++)
        			{
        				String VariableName = VariableNames[i];
	        			VariableValues[i] = EvaluateExpression(TheContext, this, VariableName + ";");
        			}
        			
		    		// Blocks until another thread calls notify on TheMonitor; Paused is cleared
		    		// only after waking.
		    		synchronized (TheMonitor)
		    		{
		    			TheMonitor.wait();
	    				Paused = false;
		    		}
    			}
    			else if (NextCommand != COMMAND.GO)
    			{
    				// Wait a bit if we aint running that fast
					Thread.currentThread().sleep(100);
					
    			}
    		}
    		catch (Exception e)
    		{
    			// An interrupt from Stop during wait or sleep arrives here.
    			if (e instanceof InterruptedException)
    			{
    				// Throw exception to force exit of script
    				ForcedStop = true;
    				// Dereferencing null raises a NullPointerException that propagates out of
    				// evaluateString and ends the script; ForcedStop keeps DebugScript from
    				// printing it as an error.
    				Object test = null;
    				test.getClass();
    			}
    			else
    			{
    				STReport.Error(e);
    			}
    		}
    		
    	}

    	/**
    	 * Only records the exception; the run continues or ends as Rhino decides.
    	 */
    	public void onExceptionThrown(Context TheContext, Throwable exception)
    	{
    		// Remember that the script threw an exception during this run
    		ExceptionThrown = true;
    		
    	}

    	public void onExit(Context cx, boolean byThrow, Object resultOrException)
    	{
    		int i = 12;
    	}

    	public void onDebuggerStatement(Context cx)
    	{
    		// Not used
    		int i = 12;
    	}

    	private StackFrame(Context TheContext)
    	{
    		ContextData TheData = (ContextData)TheContext.getDebuggerContextData();
    	}
    	
    	public int getLineNumber()
    	{
    		return lineNumber;
    	}
	}

	private class MyDebugger implements Debugger 
	{
		/**
		 * Rhino calls this for each script or function it enters while debug generation is on.
		 */
		public DebugFrame getFrame(Context TheContext, DebuggableScript fnOrScript) 
		{
			int ParamAndVarCount = fnOrScript.getParamAndVarCount();
			
			// Replaced on every call, so after entering a nested function the names describe that
			// function, not its caller.
			VariableNames = new String[ParamAndVarCount];
			
			for (int i = 0; i < ParamAndVarCount; i++)
			{
				VariableNames[i] = fnOrScript.getParamOrVarName(i);
			}
			
			// A new frame per call; onEnter then fills in its scope and this object.
			return new StackFrame(TheContext);
		}

		public void handleCompilationDone(Context TheContext, DebuggableScript fnOrScript, String source)
		{
			int i = 12;
		}
		
	}
	
	// Break Point
	class BreakPoint
	{
		int LineNumber = -1;
	}
	
	// Constructor
	public STRhinoScript() throws Exception
	{
		super();
		
		SetName("JavaScript");
	}
	
	// Setters
	public void SetText(String New) { TheContent = New; }
	
	// Getters
	public String GetText() { return TheContent; }
	/**
	 * Changing the packages changes the line offset used by onLineChange; the new array is used
	 * from the next run.
	 */
	public void SetPackagesToInclude(String [] New)
		{ PackagesToInclude = New; }
	public String [] GetPackagesToInclude() { return PackagesToInclude; }
	
	// Methods
	public void AppendText(String New)
	{
		// Used to accumulate text, treating a null content as empty.
		if (TheContent == null)
			TheContent = New;
		else
			TheContent = TheContent + New;
	}
	
	public void SetDialog(STRhinoPanel New) { TheDialog = New; }

	public STRhinoPanel GetDialog() { return TheDialog; }
	
	/**
	 * Adds a breakpoint at the line if none exists there, otherwise removes every breakpoint on
	 * that line.
	 */
	public void ToggleBreakPoint(int LineNumber)
	{
		if (BreakPoints == null)
		{
			BreakPoints = new LinkedList();
			
			STRhinoScript.BreakPoint TheBreakPoint = new STRhinoScript.BreakPoint(); 
			TheBreakPoint.LineNumber = LineNumber;
			
			BreakPoints.add(TheBreakPoint);			
		}
		else
		{
			Iterator TheIterator = BreakPoints.listIterator();
			boolean FoundFlag = false;
			
			while (TheIterator.hasNext())
			{
				STRhinoScript.BreakPoint TheBreakPoint = (STRhinoScript.BreakPoint)TheIterator.next();
				
				if (TheBreakPoint.LineNumber == LineNumber)
				{
					TheIterator.remove();
					
					FoundFlag = true;
				}
			}
			
			if (FoundFlag == false)
			{
				STRhinoScript.BreakPoint TheBreakPoint = new STRhinoScript.BreakPoint(); 
				TheBreakPoint.LineNumber = LineNumber;
				
				BreakPoints.add(TheBreakPoint);
			}
			else
			{
				// An emptied list is dropped so onLineChange skips the breakpoint scan entirely.
				if (BreakPoints.size() == 0)
				{
					BreakPoints = null;
				}
			}
		}
	}
	
	public LinkedList GetBreakPoints() { return BreakPoints; }
	
	public Object GetMonitor() { return TheMonitor; }
	
	public void SetNextCommand(COMMAND New) { NextCommand = New; }
	public COMMAND GetNextCommand() { return NextCommand; }
	public boolean GetRunningAsThread() { return RunningAsThread; }
	public boolean GetExecuting() { return Executing; }
	public boolean GetDebugging() { return Debugging; }
	public boolean GetPaused() { return Paused; }
	public String [] GetVariableNames() { return VariableNames; }
	public String [] GetVariableValues() { return VariableValues; }

	/**
	 * Redirects System.out and the script output to the given stream
	 */
	public void Setup(OutputStream TheStream)
	{
		PrintStream ThePrintStream = null;
		PrintWriter TheWriter = null;
		
		// A null stream leaves System.out and the result writer unchanged.
		if (TheStream != null)
		{
			ThePrintStream = new MyPrintStream(TheStream);
			TheWriter = new PrintWriter(TheStream);
			
			// Replaces the process-wide System.out, so output from any thread goes to this stream
			// from now on.
			System.setOut(ThePrintStream);
			TheOutput = TheWriter;
		}
	}
	
	/**
	 * Interrupts the thread running the script
	 */
	public void Stop()
	{
		// Only acts while a run is active; the interrupt is caught in onLineChange only while the
		// script thread is sleeping or waiting there.
		if (ThisThread != null)
		{
			synchronized(ThisThread)
			{
				ThisThread.interrupt();
			}
		}
	}
	
	/**
	 * Display debugging dialog and record messages to a string buffer so that the output can
	 * be printed to the output window.
	 * 
	 */
	public void DebugScript(String TheText)
	{
		try
		{
			// Builds the evaluated text: one "importPackage(Packages.x);" line per package
			// followed by the user's text.
			String Test = "";
			
			// Create include statements based on packages to include
			for (int i = 0; i < PackagesToInclude.length; i++)
			{
				Test += "importPackage(Packages." + PackagesToInclude[i] + ");\n";
			}
			
			Test += TheText;
			
			// Recorded before evaluation so Stop can reach this thread.
			ThisThread = Thread.currentThread();
			// Binds a Rhino context to the current thread; it is released by Context.exit in the
			// finally block on every path.
			TheContext = Context.enter();
	
			TheContext.initStandardObjects();
			// ImporterTopLevel provides the importPackage function that the generated header lines
			// call.
			Scriptable scope = new ImporterTopLevel(TheContext);
	
			// Properties become globals before evaluation, so the script can read them by name.
			PutPropertiesIntoScope(scope);
			
			ContextData contextData = new ContextData();
	
			// The debugger and debug information are installed only for non-GO commands, so GO
			// runs never call onLineChange.
			if (NextCommand != COMMAND.GO)
			{
				Debugging = true;
				
				MyDebugger TheDebugger = new MyDebugger();
				
				TheContext.setDebugger(TheDebugger, contextData);
				TheContext.setGeneratingDebug(true);
			}
			
			// Run the script in interpreted mode
			TheContext.setOptimizationLevel(-1);  
			
			Executing = true;
			
			Object result = TheContext.evaluateString(scope, Test, "<cmd>", 1, null);
			
			// A non-undefined final value of the script, for example from a last expression "1+1",
			// is written to the output as "2".
			if (!(result instanceof Undefined))
			{
				if (TheOutput != null)
				{
					TheOutput.write(result.toString());
				}				
			}
			
			if (TheOutput != null)
			{
				TheOutput.flush();
			}
			
		}
		catch (Exception e)
		{
			// Without an output writer, errors go to the application's error report instead.
			if (TheOutput != null)
			{
				// A forced stop still flushes the writer but writes no error text.
				if (!ForcedStop)
				{
					TheOutput.write("Error: " + e.getMessage());
					e.printStackTrace(TheOutput);
				}
				TheOutput.flush();
			}
			else
			{
				STReport.Error(e);
			}
		}
		finally
		{
			// Reset runs on success, error and forced stop alike, so the next run starts idle.
			Debugging = false;
			Executing = false;
			Paused = false;
			ForcedStop = false;
			TheContext = null;
			ThisThread = null;
			
			// The flags were already cleared above, so the panel always receives false for all
			// three.
			if (TheDialog != null)
				TheDialog.ScriptCompleted(Debugging, Executing, Paused);

			// Pairs with Context.enter above; the script thread must exit the same context it
			// entered.
			Context.exit();

			ExceptionThrown = false;
		}
	}

	/**
	 * Add the script properties to the scope, so that the properties can be accessed 
	 */
	protected void PutPropertiesIntoScope(Scriptable TheScope)
	{
		// Loop through the properties and add them to the scope
		if (TheScriptProperties != null)
		{
			// Each row supplies the property name in column 0 and its string value in column 1.
			for (int i = 0; i < TheScriptProperties.length; i++)
			{
				String TheName = TheScriptProperties[i][0];
				String TheValue = TheScriptProperties[i][1];
				
				// A later row with the same name replaces the value of an earlier one in the
				// scope.
				ScriptableObject.putProperty(TheScope, TheName, TheValue);
			}
		}
	}
	
	public void SetScriptProperties(String [][] New) { TheScriptProperties = New; }

	/**
	 * Run a script from a script file
	 * 
	 * @param TheFilePath
	 * @param TheOutputStream Stream for the script to print messages to
	 */
	static public void RunScriptFromFile(String TheFilePath, String [][] NewProperties, boolean ShowDialogs, OutputStream TheOutputStream) throws Exception
	{
		// The whole file is read as ASCII text and run as if it were a string script.
		String TheScript = STFileText.LoadString(TheFilePath, STFileText.CHARSET.ASCII);
		STRhinoScript.RunScriptFromString(TheScript, NewProperties, ShowDialogs, TheOutputStream);
	}
	
	/**
	 * Run script from a String
	 * 
	 * @param TheScript
	 * @param ShowDialogs
	 * @param TheOutputStream
	 * @throws Exception
	 */
	static public void RunScriptFromString(String TheScript, String [][] NewProperties, boolean ShowDialogs, OutputStream TheOutputStream) throws Exception
	{
		STRhinoScript TheScriptProcess = new STRhinoScript();
		// Sets the application-wide show-dialogs flag, which stays set after the script finishes.
		STApp.SetShowDialogs(ShowDialogs);

		TheScriptProcess.SetText(TheScript);
		TheScriptProcess.SetScriptProperties(NewProperties);
		TheScriptProcess.Setup(TheOutputStream);
		
		// Runs through the inherited run method on the calling thread of this new process object.
		TheScriptProcess.run();		
	}
}
