package com.ZalviVik.BlueSpray;

import com.ZalviVik.App.STApp;
import com.ZalviVik.App.STAutomation;
import com.ZalviVik.App.STHTTPHandler;
import com.ZalviVik.Base.STReport;

import java.awt.EventQueue;

/**
 * The start class: the STApp that the program creates. Reads the command line through
 * STAutomation, runs a given script, serves scripts over HTTP on a given port and, unless NoGUI is
 * given, opens the main window.
 */
public class STBlueSprayApp extends STApp
{

    /**
     * File > Exit and closing the main window: offers to save the project, then ends the program
     * (Terminate saves the preferences). Cancel in the save prompt throws STExceptionUserCanceled,
     * which leaves the program running.
     */
    @Override
    public void RequestExit() throws Exception
    {
        STApp.CheckForSaveChanges();
        STApp.Terminate();
    }

    public static void main(String[] args)
    {
        try
        {
            STBlueSprayApp TheApp = new STBlueSprayApp();
            TheApp.Startup();

            STAutomation TheAutomation = new STAutomation();
            // A null array skips parameter parsing and leaves the automation defaults.
            if (args != null)
                TheAutomation.SetFromParameters(args.length, args);

            // Without the GUI, messages go to the command line instead of dialogs.
            if (TheAutomation.GeNoGUIFlag())
                STReport.SetCommandLineOutput(true);

            // The script runs on the main thread before the server starts or the window opens. Its
            // output reaches the console, since System.out is redirected only when the main frame
            // is built.
            if (TheAutomation.GetProcess() != null)
                TheAutomation.Run(System.out);

            // A port of -1 means no server was asked for.
            if (TheAutomation.GetPort() != -1)
                STHTTPHandler.StartServer(TheAutomation.GetPort());

            if (TheAutomation.GeNoGUIFlag() == false)
            {
                // The frame is built on the event dispatch thread, as Swing requires.
                EventQueue.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        STBlueSprayView2 TheView = new STBlueSprayView2();
                        TheView.setVisible(true);
                    }
                });
            }
        }
        catch (Exception e)
        {
            // An exception at any earlier step is reported and the steps after it are skipped,
            // including opening the window.
            STReport.Error(e);
        }
    }
}
