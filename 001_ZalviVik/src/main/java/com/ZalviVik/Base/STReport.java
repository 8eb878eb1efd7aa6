/*
 * Sends error messages to one output chosen by static settings. A set Writer wins, then a log file
 * path, then console output, then a modal STReportDialog if STApp allows dialogs. The setters fill
 * the shared static fields before any report is made. The Exception overload turns an exception
 * into a message, skips user cancels and hands the rest on.
 */
package com.ZalviVik.Base;

import com.ZalviVik.App.STApp;
import com.ZalviVik.Exception.STExceptionUserCanceled;
import com.ZalviVik.File.STFileText;

import java.io.FileNotFoundException;
import java.io.Writer;

/**
 * Reports errors to a writer, a log file, the command line or a dialog
 * 
 */

@STScriptingClass
public class STReport 
{
	// Enumerated Types
	
	public enum TYPE
	{
		ERROR,
			WARNING,
				INFORMATION
	}

	/**
	 * Shared by every caller; null or false leaves that output unused and lets the next branch in
	 * Error decide.
	 */
	private static String LogFilePath = null;
	private static boolean CommandLineOutput = false;
	private static Writer TheWriter = null;
    private static int NumErrors = 0;
    
    public static void SetLogFilePath(String New) { LogFilePath = New; }
    public static void SetCommandLineOutput(boolean New) { CommandLineOutput = New; }
    public static void SetWriter(Writer New) { TheWriter = New; }

    @STScriptingFunction(ReturnName = "", Parameters = "Message,TheException")
    public static boolean Error(String Message, Throwable TheException)
    {
        // Only the first configured output gets the message, so with a writer set the log file and
        // dialog are never used. The exception itself is only printed in the console branch or
        // offered through the dialog's Details button.
        if (TheWriter != null)
        {
            try
            {
                TheWriter.write(Message + "\r\n");
                TheWriter.flush();                
            }
            catch (Exception e) {}
        }
        else if (LogFilePath != null)
        {
            try
            {
                STFileText.Append(LogFilePath, Message + "\r\n");                
            }
            catch (Exception e) 
            {
                System.out.println(e);
            }
        }
        else if (CommandLineOutput)
        {
            System.out.println(Message);
            if (TheException != null) TheException.printStackTrace();
        }            
        else if (STApp.GetShowDialogs())
        {
            STReportDialog TheDialog = new STReportDialog(null, true, Message, TheException, TYPE.ERROR);
            TheDialog.setVisible(true);
        }            
                
        NumErrors++;
        return(true);
    }

    @STScriptingFunction(ReturnName = "", Parameters = "TheException")
    public static boolean Error(Exception TheException)
    {
        boolean IsError = true;
        
        // Get the message
        String Message = TheException.getMessage();
        
        // If it is null, set it to a null pointer exception
        if ((Message == null) && (TheException instanceof NullPointerException)) Message = "Null Pointer Exception";
        
        // A user cancel returns false and reports nothing, so callers can tell a cancel apart from
        // a real error.
        if (TheException instanceof STExceptionUserCanceled)
        {
            // Don't report if the user has canceled the process
            IsError = false;
        }
        else
        {            
            // For example, a FileNotFoundException whose message is a.txt is reported as: Sorry,
            // the file 'a.txt' was not found.
            if (TheException instanceof FileNotFoundException) Message = "Sorry, the file '" + Message + "' was not found.";
            STReport.Error(Message, TheException);
            if (LogFilePath == null) TheException.printStackTrace();
        }
        
        return(IsError);
    }

    public static boolean Error(String Message)
    {
        // Passes a null exception, so any dialog that is shown hides its Details button.
        Error(Message, null);
        return(true);
    }

}
