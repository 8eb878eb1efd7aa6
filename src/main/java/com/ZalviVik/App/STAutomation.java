/*
 * Parses command-line arguments into settings and, when a script file is named, prepares a Rhino
 * script process that Run later executes with its output sent to a given stream. Flag and key
 * names are matched case-insensitively, while values after the first '=' keep their case. NoGUI
 * and the port are static, so they are shared across instances; the process and script path belong
 * to each instance. Preparing a script turns off dialogs and global asynchronous scripting before
 * the script is loaded.
 */
package com.ZalviVik.App;

import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STProcess;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.File.STFileText;
import com.ZalviVik.Script.STRhinoScript;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;

//
//
//===================================================
//
// A base class to use to initialize from the command line
// parameters.
//
//===================================================
//
//
public class STAutomation
{
    private STProcess                   TheProcess=null;
    private static boolean              NoGUI=false;
    private static int                  ThePort=-1;
    private boolean                     QuitFlag=false;
    private String                      TheScriptPath=null;
    private static STTempCache          TempCache=null;
    
    /**
     * A content container whose AllowContent accepts every class, so any content may be placed in
     * it.
     */
    private class STTempCache extends STContent
    {
       public boolean         AllowContent(Class TheContent)
       { return(true); }
    }
    

    // ------------------------------------------------------
    // Set From Parameters
    // ------------------------------------------------------
    public void SetFromParameters(int NumParameters, String [] Parameters) throws Exception
    {
        int                             EqualsIndex=0;
        String                          SettingFile=null;
        String                          Process=null;
        String                          Argument=null;
        String                          Key=null;
        String                          Value=null;
        STProperties                    TheSettings=new STProperties();

        for (int i=0;i<NumParameters;i++)
        {
            Argument = Parameters[i];
            // Lowercasing here makes flag names case-insensitive, so NoGUI, nogui and NOGUI all
            // match.
            Argument = Argument.toLowerCase();

            // Prints usage and then continues with the remaining arguments instead of stopping.
            if (Argument.equals("?")==true)
            {
                System.out.println("");
                System.out.println("BlueSpray Command Line Parameters:");
                System.out.println("---------------------------------");
                System.out.println("NoGUI:            Launches BlueSpray with the command line instead of the GUI");
                System.out.println("LogFile=FilePath: Outputs error and other messages to a log file instead of ");
                System.out.println("                  dialog boxes");
                System.out.println("");
            }
            else if (Argument.equals("nogui")==true)
                NoGUI=true;
            else    //                                                     Split on the =sign
            if ((EqualsIndex=Argument.indexOf("="))!=-1)
            {
                // The key is the text before the first '='. For example, LogFile=C:/Logs/Out.txt
                // gives key logfile and value C:/Logs/Out.txt with its case intact; keys not
                // listed below are ignored.
                Key=Argument.substring(0,EqualsIndex);
                // Values keep their case (paths, passcode)
                Value=Parameters[i].substring(Parameters[i].indexOf("=")+1);
                Key=Key.toLowerCase();

                if (Key.equals("logfile")==true)
                    STReport.SetLogFilePath(Value);
                else if (Key.equals("passcode")==true)
                {
                	// A matching passcode marks the agreement as accepted in the loaded
                	// preferences. A wrong one is ignored without any message.
                	if (STApp.CheckPasscode(Value)==true)
                		STApp.GetPreferences().SetAgreed(true);
                }
                else if (Key.equals("port")==true)
                    ThePort=Integer.parseInt(Value);
                else if (Key.equals("jsscript")==true)
                    TheScriptPath=Value;
            } // if EqualsIndex!=-1
        } // for i


		// Runs after the loop, so when jsscript appears more than once, the last value is the file
		// loaded.
		if (TheScriptPath!=null)
		{
	        STRhinoScript                   TheScriptProcess=new STRhinoScript();

	        TheProcess=TheScriptProcess;
	        // Script runs use non-asynchronous global mode and have dialogs disabled, so
	        // CheckForSaveChanges and similar prompts are skipped.
	        STRhinoScript.SetGlobalAsynchronous(false);
	        STApp.SetShowDialogs(false);
	        
	        String				TheScript=STFileText.LoadString(TheScriptPath,STFileText.CHARSET.ASCII);
	
	        try
	        {
	        	// URL decoding turns %XX sequences into characters and '+' into a space. A
	        	// malformed escape throws IllegalArgumentException, which is passed on to the
	        	// caller.
	        	Value=URLDecoder.decode(TheScript,"US-ASCII");
	        }
	        catch(Exception e)
	        {
	        	throw e;
	        }
	
	        // The decoded text is stored as the TheContent property for STRhinoScript, and the
	        // process receives it through SetProperties.
	        TheSettings.Add(STRhinoScript.class,"TheContent",Value);
	        TheProcess.SetProperties(TheSettings);
	    }
    } // SetFromParameters

    // ------------------------------------------------------
    // GeNoGUIFlag
    // ------------------------------------------------------
    public boolean GeNoGUIFlag()
    {
        return(NoGUI);
    }

    // ------------------------------------------------------
    // GetQuitFlag
    // ------------------------------------------------------
    public boolean GetQuitFlag()
    {
        return(QuitFlag);
    }

    // ------------------------------------------------------
    // GetPort
    // ------------------------------------------------------
    public int GetPort()
    {
        return(ThePort);
    }

    // ------------------------------------------------------
    // GetProcess
    // ------------------------------------------------------
    public STProcess GetProcess()
    {
        return(TheProcess);
    }

    // ------------------------------------------------------
    // MyOutputStream
    // ------------------------------------------------------
    private class MyOutputStream extends OutputStream
    {
        /**
         * Every call is forwarded to this stream. When it is null, writes, flush and close all do
         * nothing.
         */
        OutputStream    TheOutput=null;

        public MyOutputStream(OutputStream New)
        { TheOutput=New; }

        public void 	flush()  throws IOException
        {
            if (TheOutput!=null)
                TheOutput.flush();
        }

        public void 	write(byte[] b) throws IOException
        {
            if (TheOutput!=null)
                TheOutput.write(b);
        }

        public void 	write(int b)	throws IOException
        {
            if (TheOutput!=null)
                TheOutput.write(b);
        }

        public void 	write(byte[] b, int off, int len)	throws IOException
        {
           	String			TheString=new String(b,off,len);
           	
        	if (TheOutput!=null)
                TheOutput.write(b,off,len);
        }

        public void 	close()	throws IOException
        {
            if (TheOutput!=null)
                TheOutput.close();
        }
    };

    // ------------------------------------------------------
    // Run
    // ------------------------------------------------------
    public void Run(OutputStream TheOutput) throws Exception
    {
		// Thanks to the wrapper, a null TheOutput makes the script's output vanish instead of
		// failing.
		MyOutputStream          NewStream=new MyOutputStream(TheOutput);

		// Without a jsscript argument no process exists, and Run throws.
		if (TheProcess!=null)
		{
			if (TheProcess instanceof STRhinoScript)
			{
				STRhinoScript       TheScript=(STRhinoScript) TheProcess;

				// Only script processes receive the output stream; other process types run without
				// it.
				TheScript.Setup(NewStream);
			}

			// Calls run directly on the current thread, so Run returns only when the process does.
			TheProcess.run();
		}
		else
			throw new Exception("Sorry, the process is missing");
    }
};
