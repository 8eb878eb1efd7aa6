package com.ZalviVik.Script;

import com.ZalviVik.App.STApp;
import com.ZalviVik.App.STDocuments;
import com.ZalviVik.App.STProject;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProcess;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Scene.STScene;
import com.ZalviVik.Scene.STScenes;
import com.ZalviVik.Symbol.STSymbology;
import com.ZalviVik.Table.STTables;
import com.ZalviVik.Utility.STSystemUtil;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.PrintWriter;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;
import javax.script.SimpleScriptContext;

//
//  A Content object containing a script for the Javascript scripting engine built
//  into Java.  The script can access the content of the current project.
//

public class STScript extends STProcess
{
    //
    //  The data - fields in the class
    //
    private String TheText = null;                  /* Content of the script as one long string */
    private ScriptEngine TheEngine = null;          /* The engine parsing and running the script */

    
    //
    //  GetMessage
    //
    //  Converts the message in a ScriptException into a more readable format
    //
    //  Parameters:
    //      TheException            The exception (from the engine)
    //
    //  Notes
    //      The engine returns a long string describing the error.  The text
    //      before the first colon and the "<Unknown source>" part are removed.
    //
    private String GetMessage(ScriptException TheException)
    {
        // The engine message usually starts with an exception class name followed by a colon, so
        // everything up to and including the first colon is dropped.
        String Message = TheException.getMessage();
        int Index = Message.indexOf(':');
        if (Index != -1)
        {
            Message = Message.substring(Index + 1);
        }
        Message = Message.trim();
        // The location marker is cut from two characters before "<Unknown" to the end of the last
        // "source>", removing the separator before it as well.
        Index = Message.indexOf("<Unknown");
        int Index2 = Message.lastIndexOf("source>");
        // Only strip the marker when both halves are found, otherwise the message is returned as
        // trimmed.
        if (Index != -1 && Index2 != -1)
        {
            // Max(0, ...) keeps the cut from going negative when the marker starts within the
            // first two characters; 7 is the length of "source>".
            Message = Message.substring(0, Math.max(0, Index - 2)) + Message.substring(Index2 + 7);
        }
        return Message;
    }
    
    
    //
    //  Sudoclass maintenance
    //
    
    //
    //  WriteProperties
    //
    //  Writes the properties to a STJSONWriter.
    //
    //  Parameters:
    //      TheWriter           The writer
    //
    //  Notes
    //      This method provides a way for subclasses of STJSONWritable to write
    //      object specific data to a stream.
    //
    @Override
    public void WriteProperties(STJSONWriter TheWriter) throws Exception
    {
        super.WriteProperties(TheWriter);

        TheWriter.OpenObject("STScript");
        TheWriter.Write("TheText", TheText);
        TheWriter.CloseObject();
    }
    
    //
    //  ReadProperties
    //
    //  Read properties from a STJSONReaderNode.
    //
    //  Parameters:
    //      ParentNode          The parent node from which to read
    //
    //  Notes
    //      This method provides a way for subclasses of STJSONReadable to read
    //      object specific data from streams.
    //
    @Override
    public void ReadProperties(STJSONReaderNode ParentNode) throws Exception
    {
        super.ReadProperties(ParentNode);

        STJSONReaderNode MyNode = ParentNode.GetChildNode("STScript");
        if (MyNode != null)
        {
            // Without an STScript node the text keeps its current value, by default the import
            // header.
            TheText = MyNode.Get("TheText", TheText);
        }
    }
    
    //
    //  GetProperties
    //
    //  Extracts the properties into an STProperties object.
    //
    //  Parameters:
    //      TheSettings             The settings
    //
    //  Notes
    //      The base object also extracts its properties.
    //
    //      The properties should be placed in TheSettings by calling the Add
    //      method.  The text is only added when it is set.
    //
    @Override
    public void GetProperties(STProperties TheSettings) throws Exception
    {
        super.GetProperties(TheSettings);
        if (TheText != null)
        {
            TheSettings.Add(STScript.class, "TheText", TheText);
        }
    }
    
    //
    //  SetProperties
    //
    //  Sets the properties in an STProperties object.
    //
    //  Parameters:
    //      TheSettings             The settings
    //
    //  Notes
    //      The base object also sets its properties.
    //
    //      The properties should be set from the settings object by calling
    //      Get, and cloning the object if necessary.
    //
    //      If the entry is absent or null, the method should leave the
    //      corresponding property unmodified.
    //      
    @Override
    public void SetProperties(STProperties TheSettings) throws Exception
    {
        super.SetProperties(TheSettings);
        // The current text is passed as the default so an absent entry leaves it unchanged.
        TheText = TheSettings.Get(STScript.class, "TheText", TheText);
    }
    
    
    //
    //  Get calls
    //

    //
    //  GetNumInputs
    //
    //  Returns the number of inputs the process renders.
    //
    //  Returns:
    //      The number of inputs
    //
    //  Notes
    //      Most processes accept one input (the content to be processed).
    //      Others accept two (a base and a delta, i.e. a ST map overlay).  Other
    //      processes accept none (mount files, create a map). 
    // 
    @Override
    public int GetNumInputs()
    {
        // No inputs or outputs: the script works on the project directly.
        return 0;
    }
    
    
    //
    //  GetNumOutputs
    //
    //  Returns the number of outputs the process expects.
    //
    //  Returns:
    //      The number of outputs
    //
    //  Notes
    //      Most processes have one output (the generated content).   Processes
    //      that consume modify an input and do not generate a separate output
    //      have none.
    // 
    @Override
    public int GetNumOutputs()
    {
        return 0;
    }
    
    
    //
    //  GetModifies
    //
    //  Returns true if the process modifies inputs, or false if the process
    //  does not.
    //
    //  Returns:
    //      true if the process modifies its inputs
    //
    //  Notes
    //      Most processes leave their input unchanged.  Some modify one of 
    //      their inputs (ie, processes that consume).
    // 
    @Override
    public boolean GetModifies()
    {
        return false;
    }
    
    
    //
    //  Setup and processing calls
    //
    
    //
    //  Process
    //
    //  Sets up a script engine and runs the script.
    //
    //  Notes
    //      Output goes to the console.
    //
    @Override
    public void Process() throws Exception
    {
        // Passing null keeps the engine's default writer, so println output goes to the console
        // rather than a dialog.
        Setup(null);
        RunScript(TheText);
    }
    
    
    //
    //  AddMenuItems
    //
    //  Adds menu items to a menu to be popped up over the object.
    //
    //  Parameters:
    //      ThePopupMenu                The menu or toolbar to which items should
    //                                  be added
    //
    //  Notes
    //      Called to add menu items to a menu popped up over the content
    //      object in an app or object view.
    //
    @Override
    protected void AddMenuItems(Container ThePopupMenu) throws Exception
    {
        STSystemUtil.AddMenuItem(ThePopupMenu, "Document_PageSetup", "Open...",
        new ActionListener()  
        {
            @Override 
            public void actionPerformed(ActionEvent evt) 
            { 
                // The dialog is modeless and has no parent frame.
                STScriptDialog TheDialog = new STScriptDialog(null, false, STScript.this);
                TheDialog.setVisible(true);
            }
        });
        
        super.AddMenuItems(ThePopupMenu);
    }

    
    //
    //  Constructors
    //

    //
    //  Constructor
    //
    //  Creates a content item.
    //
    //  Notes
    //
    public STScript() throws Exception  
    {
        // A new script starts with package imports so the user can name project classes without
        // full package paths.
        TheText = "importPackage(Packages.ST.Project);\n" +
                  "importPackage(Packages.ST.Scene);\n" +
                  "importPackage(Packages.ST.Raster);\n" +
                  "importPackage(Packages.ST.File);\n" +
                  "importPackage(Packages.ST.Vector);\n" +
                  "importPackage(Packages.ST.Table);\n\n";
                  
        SetName("Script 1");
    }

    //
    //  SetText
    //
    //  Sets the text.
    //
    //  Parameters:
    //      New             The new text
    //
    public void SetText(String New)
    {
        TheText = New;
    }
    
    //
    //  GetText
    //
    //  Returns the text.
    //
    //  Returns:
    //      The text
    //
    public String GetText()
    {
        return TheText;
    }
    
    
    //
    //  Setup
    //
    //  Setups up a script engine.
    //
    //  Parameters:
    //      TheWriter           Where output from println goes
    //
    //  Notes
    //      Called by the dialog to setup the scripting engine for running lines in
    //      a dialog.
    //
    //      TheWriter can be null, in which case output goes to the console.
    //
    public void Setup(PrintWriter TheWriter)
    {
        //  create engine
        ScriptEngineManager factory = new ScriptEngineManager();
        // A fresh engine is made on every setup, so variables defined by earlier runs or steps are
        // discarded.
        TheEngine = factory.getEngineByName("JavaScript");
        
        //  set output
        SimpleScriptContext TheContext = new SimpleScriptContext();
        if (TheWriter != null)
        {
            TheContext.setWriter(TheWriter);
        }
        TheEngine.setContext(TheContext);
        
        String TheString = new String();
        
        //  and define useful top level objects in JavaScript
        STProject TheProject = STApp.GetProject();
        // The project is put even when null, so scripts can test for it; the other top level
        // objects are only defined when found.
        TheEngine.put("TheProject", TheProject);
        if (TheProject != null)
        {
            STScenes TheScenes = (STScenes)TheProject.GetFirstContent(STScenes.class, false);
            if (TheScenes != null)
            {
                TheEngine.put("TheScenes", TheScenes);
            }
            STDocuments TheDocuments = (STDocuments)TheProject.GetFirstContent(STDocuments.class, false);
            if (TheDocuments != null)
            {
                TheEngine.put("TheDocuments", TheDocuments);
            }
            STTables TheTables = (STTables)TheProject.GetFirstContent(STTables.class, false);
            if (TheTables != null)
            {
                TheEngine.put("TheTables", TheTables);
            }
            STScripts TheScripts = (STScripts)TheProject.GetFirstContent(STScripts.class, false);
            if (TheScripts != null)
            {
                TheEngine.put("TheScripts", TheScripts);
            }
            STSymbology TheSymbols = (STSymbology)TheProject.GetFirstContent(STSymbology.class, false);
            if (TheSymbols != null)
            {
                TheEngine.put("TheSymbols", TheSymbols);
            }
            if (TheScenes != null)
            {
                //  the first scene is available under its own name
                STScene TheScene = (STScene)TheScenes.GetFirstContent(STScene.class, false);
                if (TheScene != null)
                {
                    String Name = TheScene.GetName();
                    // Spaces become underscores so the scene name can be used as a JavaScript
                    // identifier, e.g. "Scene 1" becomes Scene_1.
                    Name = Name.replace(" ", "_");
                    // If the name clashes with one of the objects defined above, this put replaces
                    // it.
                    TheEngine.put(Name, TheScene);
                }
            }
        }

    }

    
    //
    //  RunScript
    //
    //  Runs a script (in one shot)
    //
    //  Parameters:
    //      Text                The script
    //
    //  Returns:
    //      The line number on which an error occurs (-1 if no error).
    //
    //  Notes
    //      Errors are reported through STReport.
    //
    public int RunScript(String Text) throws Exception
    {
        //  run and report
        int Line = -1;
        try
        {
            // Setup must have been called first, otherwise TheEngine is null.
            TheEngine.eval(Text); 
        }
        catch(ScriptException TheException)
        {
            String Message = GetMessage(TheException);
            // The line number reported by the engine is returned; it may be -1 when the engine
            // gives no line.
            Line = TheException.getLineNumber();
            STReport.Error(Message);
        }
        return Line;
    }
    
    
    //
    //  RunLine
    //
    //  Run a line from the script (used for debugging purposes)
    //
    //  Parameters:
    //      Line                The line text
    //
    //  Throws:
    //      Passes evaluation errors
    //
    public void RunLine(String Line) throws Exception
    {
        //  run and pass errors on
        try
        {
            TheEngine.eval(Line); 
        }
        catch(ScriptException TheException)
        {
            String Message = GetMessage(TheException);
            // Only the cleaned message is kept; the original exception and its line number are not
            // passed on.
            throw new Exception(Message);
        }
    }
}
