/*
 * Static error reporting shared by the whole process, configured through the static setters. Each
 * Error call sends its message to one destination, checked in this order: the writer, then the log
 * file, then standard output when command-line output is on, then a dialog when the app allows
 * dialogs. The error count goes up on every such call, whether or not any destination was used.
 * Warning and Note bypass these destinations and the count, and print straight to standard output.
 */
package com.ZalviVik.Base;

import com.ZalviVik.App.STApp;
import com.ZalviVik.Exception.STExceptionUserCanceled;
import com.ZalviVik.File.STFileText;

import java.io.FileNotFoundException;
import java.io.Writer;

@STScriptingClass
public class STReport
    {

    public static enum TYPE
        {
        ERROR,WARNING,INFORMATION
        };

    private static String LogFilePath = null;
    private static boolean CommandLineOutput = false;
    private static Writer TheWriter = null;
    /**
     * Incremented by Error(String, Throwable), which both other Error overloads reach.
     */
    private static int NumErrors = 0;

    public static void SetLogFilePath(String New)
        {
        LogFilePath = New;
        }
    public static void SetCommandLineOutput(boolean New)
        {
        CommandLineOutput = New;
        }
    public static void SetWriter(Writer New)
        {
        TheWriter = New;
        }
    /**
     * The writer and log-file destinations receive only the message followed by "\r\n", not the
     * exception. Writer failures are ignored, while log-file failures are printed to standard
     * output. Only the console branch prints the stack trace, and the dialog receives both the
     * message and the exception.
     */
    @STScriptingFunction(ReturnName="", Parameters="Message,TheException")
    public static boolean Error(String Message, Throwable TheException)
        {
        if (TheWriter != null)
            {
            try
                {
                TheWriter.write(Message + "\r\n");
                TheWriter.flush();
                }
            catch (Exception e)
                {
                }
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
            if (TheException != null)
                {
                TheException.printStackTrace();
                }
            }
        else if (STApp.GetShowDialogs())
            {
            STReportDialog TheDialog = new STReportDialog(null, true, Message, TheException, TYPE.ERROR);
            TheDialog.setVisible(true);
            }
        NumErrors++;
        return true;
        }

    /**
     * A user-cancel exception reports nothing and returns false; every other exception is reported
     * and returns true. A NullPointerException without a message gets fixed text, and a
     * FileNotFoundException message is placed inside a "not found" sentence. Unless a log file is
     * set, the stack trace is printed here as well, so with command-line output on it is printed
     * twice.
     */
    @STScriptingFunction(ReturnName="", Parameters="TheException")
    public static boolean Error(Exception TheException)
        {
        boolean IsError = true;
        String Message = TheException.getMessage();
        if (Message == null && TheException instanceof NullPointerException)
            {
            Message = "Null Pointer Exception";
            }
        if (TheException instanceof STExceptionUserCanceled)
            {
            IsError = false;
            }
        else
            {
            if (TheException instanceof FileNotFoundException)
                {
                Message = "Sorry, the file '" + Message + "' was not found.";
                }
            Error(Message, TheException);
            if (LogFilePath == null)
                {
                TheException.printStackTrace();
                }
            }
        return IsError;
        }

    /**
     * Reports the message with no exception attached and always returns true.
     */
    public static boolean Error(String Message)
        {
        Error(Message, null);
        return true;
        }

    public static boolean Warning(String Message)
        {
        System.out.println("Warning: " + Message);
        return true;
        }

    public static boolean Note(String Message)
        {
        System.out.println("Warning: " + Message);
        return true;
        }

}
