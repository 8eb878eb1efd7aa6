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

/**
 * This manages Javascript scripting.
 */

@STScriptingClass
public class STRhinoScript extends STProcess {
    
    public enum COMMAND { NONE, STEP_OVER, STEP_INTO, STEP_OUT, PAUSE, STOP, GO, DEBUG }

    public static final String[] CorePackages = new String[] {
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
                                                                        "com.ZalviVik.Utility" };    
    private String TheContent = "";
    private String[] PackagesToInclude = { "java.lang", "com.ZalviVik.App", "com.ZalviVik.Base", "com.ZalviVik.Project", "com.ZalviVik.Scene", "com.ZalviVik.Raster", "com.ZalviVik.File", "com.ZalviVik.Vector", "com.ZalviVik.Table" };

    
    private STRhinoPanel TheDialog = null;    
    private COMMAND NextCommand = COMMAND.GO;    
    private LinkedList BreakPoints = null;    
    private Object TheMonitor = new Object();    
    private boolean Debugging = false;    
    private boolean RunningAsThread = false;    
    private boolean Executing = false;    
    private boolean Paused = false;    
    private String[] VariableNames = null;    
    private String[] VariableValues = null;    
    private DebugFrame TheDebugFrame = null;    
    private PrintWriter TheOutput = null;
    private Context TheContext = null;
    private boolean ExceptionThrown = false;
    private boolean ForcedStop = false;
    private Thread ThisThread = null;
    private String[][] TheScriptProperties = null;

    
    public STRhinoScript() throws Exception {
        this.SetName("JavaScript");
    }
    
    
    /**
     * This method loads the arbitrary text. If the file extension is 
     * "js" then it will load the actual text from the file without any conversion.
     * @param TheFilePath The file to load.
     * @throws Exception When there is an error such as when the file is not found.
     */
    public void LoadFromSTXFile( String TheFilePath ) throws Exception {
        String Extension = STFileUtil.GetFileExtension( TheFilePath );
        
        if( Extension.equalsIgnoreCase( "js" ) == true ) {
            TheContent = STFileText.LoadString( TheFilePath, STFileText.CHARSET.ASCII );
        }
        else {
            super.LoadFromSTXFile( TheFilePath );
        }
    }// end LoadFromSTXFile
    
    /**
     * This method saves the arbitrary text. If the file extension is 
     * "js" then it will save the actual text to the file without any conversion.
     * @param TheFilePath The file to save.
     * @throws Exception When there is an error such as when the file is not found.
     */
    public void SaveToSTX(String TheFilePath) throws Exception{
        String Extension = STFileUtil.GetFileExtension( TheFilePath );
        
        if( Extension.equalsIgnoreCase( "js" ) == true ) {
            STFileText.SaveString( TheFilePath, TheContent );
        }
        else {
            super.SaveToSTX( TheFilePath );
        }
    }// end SaveToSTX
    
    public void WriteProperties( STJSONWriter TheWriter ) throws Exception {
        super.WriteProperties( TheWriter );        
        TheWriter.OpenObject( "STRhinoScript" );
        TheWriter.Write( "TheContent", TheContent );
        TheWriter.Write( "PackagesToInclude", PackagesToInclude );
        TheWriter.CloseObject();
    } // end WriteProperties
    
    public void ReadProperties( STJSONReaderNode ParentNode ) throws Exception {       
        super.ReadProperties( ParentNode );
        STJSONReaderNode MyNode = ParentNode.GetChildNode( "STRhinoScript" );
        if( MyNode != null ) {
            TheContent = MyNode.Get( "TheContent", TheContent );
            PackagesToInclude = MyNode.Get( "PackagesToInclude", PackagesToInclude );
        }                
    }// end ReadProperties
    
    public void GetProperties( STProperties TheSettings ) throws Exception {
        super.GetProperties( TheSettings );
        
        if( TheContent != null ) {
            TheSettings.Add( STRhinoScript.class, "TheContent", TheContent );
        }
        if( PackagesToInclude != null ) {
            TheSettings.Add( STRhinoScript.class, "PackagesToInclude", PackagesToInclude, "," );
        }
    }// end GetProperties
    
    public void SetProperties( STProperties TheSettings ) throws Exception {
        super.SetProperties( TheSettings );        
        TheContent = TheSettings.Get( STRhinoScript.class, "TheContent", TheContent );
        PackagesToInclude = TheSettings.Get( STRhinoScript.class, "PackagesToInclude", ",", PackagesToInclude );
    }// end SetProperties
    
    protected void AddMenuItems( Container ThePopupMenu ) throws Exception {
        ThePopupMenu.add( new STContent.STMenuItemSettings() );        
        
        STSystemUtil.AddMenuItem( ThePopupMenu, "", "Run", new STActionListener() {
            public void ActionPerformed( ActionEvent evt ) throws Exception {
                //Turn macro recording off.
                STApp.SetMacroScript(null);
                DebugScript( TheContent );
            }
        } );
        
        if( STApp.GetMacroScript() != this ) {
            STSystemUtil.AddMenuItem( ThePopupMenu, "", "Start Recording", new STActionListener() {
                public void ActionPerformed( ActionEvent evt ) throws Exception {
                    STApp.SetMacroScript(STRhinoScript.this);
                }
            } );
        }
        else {
            STSystemUtil.AddMenuItem( ThePopupMenu, "", "Stop Recording", new STActionListener() {
                public void ActionPerformed( ActionEvent evt ) throws Exception {
                    STApp.SetMacroScript(null);
                }
            } );
        }
        super.AddMenuItems( ThePopupMenu );
    }// end AddMenuItems
                
    public void AddSettingsPanels( STSettingsDialog TheDialog ) throws Exception {
        super.AddSettingsPanels( TheDialog );
        TheDialog.AddTabPanel( "Packages", new STImportRhinoPanel(), true );
        
        TheDialog.AddTabPanel( "Script 1", new STRhinoPanel(), true );
    }// end AddSettingsPanels
    
    public int GetNumInputs() { return 0; }
    
    public int GetNumOutputs() { return 0; }
    
    public boolean GetModifies() { return false; }
        
    public void Process() throws Exception {
        RunningAsThread = true;
        DebugScript( TheContent );
        RunningAsThread = false;
    }// end Process
        
    private static String EvaluateExpression(Context cx, StackFrame frame,
                                             String expr)
    {
        String resultString = null;
        
        // Save/restore debugging to avoid debugging eval code.
        // Disable optimization so the interpreter can evaluate
        // the expression.
        // Also temporarily detach the debugger.
        Debugger saved_debugger = cx.getDebugger();
        Object saved_data = cx.getDebuggerContextData();
        int saved_level = cx.getOptimizationLevel();
        cx.setDebugger(null, null);
        cx.setOptimizationLevel(-1);
        cx.setGeneratingDebug(false);        
        try {
            Callable script;
            script = (Callable)cx.compileString(expr, "", 0, null);
            Object result = script.call(cx, frame.scope, frame.thisObj,
                                        ScriptRuntime.emptyArgs);
            if (result == Undefined.instance) {
                resultString = "";
            }
            else {
                resultString = ScriptRuntime.toString(result);
            }
        }
        catch (Exception exc) {
            // Evaluation error - use the exception message
            resultString = exc.getMessage();
        }
        finally {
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
        
        public int frameCount() {
            return frameStack.size();
        }
        
        
        public StackFrame getFrame(int frameNumber) {
            int num = frameStack.size() - frameNumber - 1;
            return (StackFrame)frameStack.get(num);
        }
        
        private void pushFrame(StackFrame frame) {
            frameStack.push(frame);
        }
        
        private void popFrame() {
            frameStack.pop();
        }
    } // end class ContextData
    
    
    public class StackFrame implements DebugFrame {
        public Scriptable scope = null;
        public Scriptable thisObj = null;                
        private int lineNumber = -1;
        private String[] FrameVariableNames = null;
        
        public void onEnter(Context TheContext, Scriptable scope,
                            Scriptable thisObj, Object[] args) {
            this.scope = scope;
            this.thisObj = thisObj;
        }
        
        public void onLineChange(Context TheContext, int TheLineNumber) {
            lineNumber = TheLineNumber;
            VariableNames = FrameVariableNames;
                        
            // The panel's line numbers do not count the import lines added before the script.
            int PanelLineNumber = TheLineNumber;
            if( PackagesToInclude != null ) { PanelLineNumber = TheLineNumber - PackagesToInclude.length; }                                    
            
            switch( NextCommand ) {
                case STEP_OVER:
                    // Do not stop on the import lines.
                    if( PanelLineNumber >= 0 ) {
                        Paused = true;
                    }
                    break;
                case STEP_INTO:
                case STEP_OUT:
                case PAUSE:
                    Paused = true;
                    break;                    
                case DEBUG:
                    boolean OnBreakPoint = false;
                    if( BreakPoints != null ) {                        
                        Iterator TheIterator = BreakPoints.iterator();
                        BreakPoint TheBreakPoint;
                        while( TheIterator.hasNext() == true ) {
                            TheBreakPoint = (BreakPoint) TheIterator.next();
                            if( TheBreakPoint.LineNumber == PanelLineNumber ) {
                               OnBreakPoint = true;
                            }
                        }// end for each break point                    
                        if( OnBreakPoint == true ) {
                            Paused = true;
                        }                    
                    }// end if there are breakpoints
                    break;
            }// end switch next command
            
            if( TheDialog != null ) {
                TheDialog.SetLineNumber( Debugging, Executing, Paused, PanelLineNumber );
            }
            
            try {
                if (Paused ) {
                    int i;
                    VariableValues = new String[VariableNames.length];
                    for( i=0; i<VariableNames.length; i++ ) {
                        String VariableName = VariableNames[i];
                        VariableValues[i] = EvaluateExpression( TheContext, this, VariableName + ";" );                    
                    }
                    synchronized( TheMonitor ) {
                        TheMonitor.wait();
                        Paused = false;
                    }// end synchronized
                }// end if paused
                else if( NextCommand != COMMAND.GO ) {
                    Thread.currentThread().sleep( 100 );
                }
            } // end try
            catch( Exception e ) {                
                if( e instanceof InterruptedException ) {
                    ForcedStop = true;
                    Object test = null;
                    test.getClass();
                }
                else {
                    STReport.Error( e );
                }
            }
        }
        
        public void onExceptionThrown(Context TheContext, Throwable exception) {
            ExceptionThrown = true;
        }
        
        
        public void onExit(Context TheContext, boolean byThrow,
                           Object resultOrException)
        {
            int i = 12;
        }
        
        public void onDebuggerStatement(Context TheContext) {
            int i = 12;
        }
        
        private StackFrame(Context TheContext) {
            ContextData TheData;
            TheData = (ContextData)TheContext.getDebuggerContextData();
        }
        
        public int getLineNumber() {
            return lineNumber;
        }
    }// end class stackframe
    
    private class MyDebugger implements Debugger {
        
        public DebugFrame getFrame(Context TheContext, DebuggableScript fnOrScript) {

            
            int i;
            int ParamAndVarCount = fnOrScript.getParamAndVarCount();
            String[] Names = new String[ParamAndVarCount];
            
            for( i=0; i<ParamAndVarCount; i++ ) {
                Names[i] = fnOrScript.getParamOrVarName( i );            
            }                        
            VariableNames = Names;
            StackFrame Result = new StackFrame(TheContext);
            Result.FrameVariableNames = Names;
            return Result;
        }
        public void handleCompilationDone( Context TheContext, DebuggableScript fnOrScript, String source ) {
            int i = 12;
        }
    } //end class myDebugger    

    class BreakPoint {
        int LineNumber = -1;
    }        
       
    /**
     * Sets the string for this script.
     * @param New The string to run as a script.
     */
    public void SetText( String New ) {
        TheContent = New;
    }
    
    /**
     * Gets the string for this script.
     */
    public String GetText() { return TheContent; }
    
    /**
     * Sets the Java packages that will be imported into the script.
     * @param New An array of package names as strings to import into the script.
     */
    public void SetPackagesToInclude( String[] New ) {
        PackagesToInclude = New;
    }
    
    /**
     * Gets the Java packages that will be imported into the script.
     * @return An array of package names as strings to import into the script.
     */
    public String[] GetPackagesToInclude() {
        return PackagesToInclude;
    }
    
    /**
     * This will add the new text to the text that is already in this document.
     * @param New The text to add to the document.
     */
    public void AppendText( String New ) {
        if( TheContent == null ) {
            TheContent = New;
        }
        else {
            TheContent += New;
        }
    }
    
    /**
     * Sets the dialog window that is displayed to the user to interact with the script while it is running.
     * @param New The dialog window to show to the user.
     */
    public void SetDialog( STRhinoPanel New ) {
        TheDialog = New;
    }
    
    /**
     * Returns the dialog window that is displayed to the user to interact with the script while it is running.
     * @return The dialog window that is shown to the user.
     */
    public STRhinoPanel GetDialog() {
        return TheDialog;
    }
    
    /**
     * Toggles the breakpoint on the line number that is specified.
     * @param LineNumber The line number to toggle as a breakpoint.
     */
    public void ToggleBreakPoint( int LineNumber ) {
        if( BreakPoints == null ) {
            BreakPoints = new LinkedList();
            BreakPoint TheBreakPoint = new BreakPoint();
            TheBreakPoint.LineNumber = LineNumber;
            BreakPoints.add( TheBreakPoint );
        }
        else {
            Iterator TheIterator = BreakPoints.listIterator();
            BreakPoint TheBreakPoint;
            boolean FoundFlag = false;
            while( TheIterator.hasNext() == true ) {
                TheBreakPoint = (BreakPoint) TheIterator.next();
                if( TheBreakPoint.LineNumber == LineNumber ) {
                    TheIterator.remove();
                    FoundFlag = true;
                }
            }
            if( FoundFlag == false ) {
                TheBreakPoint = new BreakPoint();
                TheBreakPoint.LineNumber = LineNumber;
                BreakPoints.add( TheBreakPoint );
            }
            else if( BreakPoints.size() == 0 ) {
                BreakPoints = null;
            }
        }        
    }// end ToggleBreakPoint
    
    /**
     * Gets the list of break points.
     * @return The linked list of breakpoint objects.
     */
    public LinkedList GetBreakPoints() { return BreakPoints; }
    public Object GetMonitor() { return TheMonitor; }
    
    /**
     * Sets the next command when the user either hits a pause or single steps in the script.
     * @param New The command the user choose to do like STOP, PAUSE, GO, etc.
     */
    public void SetNextCommand( COMMAND New ) {
        NextCommand = New;
    }
    
    /**
     * Gets the next command
     * @return The next command.
     */
    public COMMAND GetNextCommand() { return NextCommand; }   
    /**
     * Whether or not the script is running as a process.
     */
    public boolean GetRunningAsThread() { return RunningAsThread; }
    
    /**
     * Determines if the script is running.
     * @return True while it is running and false, if it is not running.
     */
    public boolean GetExecuting() { return Executing; }
    
    /**
     * Determines if the script is currently in debug mode.
     * @return True if it is in debug mode and false, if it is not in debug mode.
     */
    public boolean GetDebugging() { return Debugging; }
    
    /**
     * Determines if the script is paused.
     * @return True if it is paused and false if not paused.
     */
    public boolean GetPaused() { return Paused; }    
    /**
     * Returns the variable names in the script while in debug mode.
     * @return The variable names.
     */
    public String[] GetVariableNames() { return VariableNames; }    
    /**
     * Returns the variable values for each of the variables whose name is 
     * in the same position in the variable names array.
     * @return The variable values.
     */
    public String[] GetVariableValues() { return VariableValues; }

    public void Setup( OutputStream TheStream ) {       
        PrintStream ThePrintStream;
        PrintWriter TheWriter;
        
        ThePrintStream = null;
        TheWriter = null;        
        if( TheStream != null ) {
            ThePrintStream = new MyPrintStream( TheStream );
            TheWriter = new PrintWriter( TheStream );
            System.setOut( ThePrintStream );
            TheOutput = TheWriter;
        }
    }

    public void Stop() {
        if( ThisThread != null ) {
            synchronized( ThisThread ) {
                ThisThread.interrupt();
            }
        }
    }// end Stop

    public void DebugScript( String TheText )
    {       
        ImporterTopLevel scope;        
        
        try {
            String Test = "";
            int i;
            if( PackagesToInclude != null ) {
                for( i=0; i<PackagesToInclude.length; i++ ) {
                    Test += "importPackage(Packages." + PackagesToInclude[i] + ");\n";
                }
            }
            Test += TheText;            
            ThisThread = Thread.currentThread();
            TheContext = Context.enter();        
            TheContext.initStandardObjects();
                                                   
            // Now evaluate the content string
            scope = new ImporterTopLevel(TheContext);
            this.PutPropertiesIntoScope( scope );
            ContextData contextData = new ContextData();
            if( NextCommand != COMMAND.GO ) {
                Debugging = true;
                Debugger TheDebugger = new MyDebugger();
                TheContext.setDebugger(TheDebugger, contextData);
                TheContext.setGeneratingDebug(true);
                
            }
            TheContext.setOptimizationLevel(-1);
            Executing = true;            
            Object result = TheContext.evaluateString( scope, Test, "<cmd>", 1, null );
            if (!(result instanceof Undefined ) ) {
                if( TheOutput != null ) {
                    TheOutput.write( result.toString() );
                }
            }
            if( TheOutput != null ) TheOutput.flush();
        }        
        // end try
        catch (Exception e) {
            if( TheOutput != null ) {
                if( ForcedStop == false ) {
                    TheOutput.write( "Error: " + e.getMessage() );                    
                    e.printStackTrace( TheOutput );
                }

                TheOutput.flush();
            }
            else {
                STReport.Error( e );
            }
        }
        finally {            
            Debugging = false;            
            Executing = false;  
            Paused = false;
            ForcedStop = false;
            TheContext = null;
            ThisThread = null;
            if( TheDialog != null ) {
                TheDialog.ScriptCompleted( Debugging, Executing, Paused );
            }
            Context.exit();
            ExceptionThrown = false;
        }// end finally
     }// end DebugScript
    
    protected void PutPropertiesIntoScope( Scriptable TheScope ) {        
        if( TheScriptProperties != null ) {
            int i;
            for( i=0; i<TheScriptProperties.length; i++ ) {
                ScriptableObject.putProperty(TheScope, TheScriptProperties[i][0], TheScriptProperties[i][1] );
            }
        }
    }
          
    /**
     * Sets the properties that are added to the scope of the script when it starts.
     * @param New A list of properties to add to the scope of the script when it starts. Each entry should have two elements with the name and value to add.
     */
    public void SetScriptProperties( String[][] New ) {
        TheScriptProperties = New;
    }
    
    
    private class MyPrintStream extends PrintStream {
        public MyPrintStream( OutputStream TheStream ) {
           super(TheStream);
        }
        public void print( String s ) {
           super.print( s );
        } 
    }
    
    /**
     * Runs the specified file as a script in the current thread (not in the Process thread).
     * @param TheFilePath The file path of the script.
     * @param NewProperties A list of properties to set on the scope of the script. They will be in the scope as String values.
     * @param ShowDialogs True to show dialogs, false when running as a batch job.
     * @param TheOutputStream The stream to redirect console output to. If null, the output is not redirected.
     * @throws Exception When there is a problem running the script.
     */
    public static void RunScriptFromFile( String TheFilePath, String[][] NewProperties, boolean ShowDialogs, OutputStream TheOutputStream ) throws Exception {
        String TheScript = STFileText.LoadString( TheFilePath, STFileText.CHARSET.ASCII );
        RunScriptFromString( TheScript, NewProperties, ShowDialogs, TheOutputStream );
    }
    
    /**
     * Creates a script with the string that is specified and runs it in the current thread (not in the Process thread).
     * @param TheScript The text of the script to run.
     * @param NewProperties A list of properties to set on the scope of the script. They will be in the scope as String values.
     * @param ShowDialogs True to show dialogs, false when running as a batch job.
     * @param TheOutputStream The stream to redirect console output to. If null, the output is not redirected.
     * @throws Exception When there is a problem running the script.
     */
    public static void RunScriptFromString( String TheScript, String[][] NewProperties, boolean ShowDialogs, OutputStream TheOutputStream ) throws Exception {
        STRhinoScript TheScriptProcess = new STRhinoScript();
        STApp.SetShowDialogs( ShowDialogs );
        TheScriptProcess.SetText( TheScript );        
        TheScriptProcess.SetScriptProperties( NewProperties );
        TheScriptProcess.Setup( TheOutputStream );
        TheScriptProcess.run();
    }// end RunScriptFromString
    
}// end class STRhinoScript
