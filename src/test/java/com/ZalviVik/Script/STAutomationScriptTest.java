/*
 * Runs the program's command-line entry with no window on a URL-encoded JavaScript file and checks
 * what reaches standard output. System.out is swapped for an in-memory stream before the run, and
 * a finally block restores it and the program-wide dialog and report flags, so later tests start
 * from the usual setup.
 */
package com.ZalviVik.Script;

import static org.junit.Assert.*;

import com.ZalviVik.BlueSpray.STBlueSprayApp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URLEncoder;
import java.nio.file.Files;

import org.junit.Test;

/**
 * `nogui jsscript=FILE` runs a (URL-encoded) JavaScript file with no window and prints its output.
 */
public class STAutomationScriptTest
{
    @Test
    public void testNoGUIScriptPrintsOutput() throws Exception
    {
        String Script = "var Total = 0;\nfor (var i = 1; i <= 10; i++) Total += i;\n"
                + "System.out.println('Sum is ' + Total);\nTotal * 2";
        File TheFile = File.createTempFile("STScript", ".js");
        // The command line reads the script URL-encoded, and that encoding leaves only ASCII
        // characters, so US-ASCII loses nothing.
        Files.write(TheFile.toPath(), URLEncoder.encode(Script, "US-ASCII").getBytes("US-ASCII"));

        PrintStream Old = System.out;
        ByteArrayOutputStream Output = new ByteArrayOutputStream();
        System.setOut(new PrintStream(Output, true));
        try
        {
            STBlueSprayApp.main(new String[] { "NoGUI", "JSScript=" + TheFile.getPath() });
        }
        finally
        {
            System.out.flush();
            System.setOut(Old);
            // The script run turned dialogs off for the whole program.
            com.ZalviVik.App.STApp.SetShowDialogs(true);
            com.ZalviVik.Base.STReport.SetCommandLineOutput(false);
        }
        String Text = Output.toString();
        assertTrue(Text, Text.contains("Sum is 55"));
        // The script's last expression is Total * 2 = 55 * 2 = 110, so the run prints the script's
        // result as well as its println line.
        assertTrue(Text, Text.contains("110"));
    }
}
