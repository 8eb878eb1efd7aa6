package com.ZalviVik.App;

import static org.junit.Assert.*;

import com.ZalviVik.BlueSpray.STBlueSprayApp;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;

import com.ZalviVik.Base.STReport;

import java.io.PrintStream;

import org.junit.After;
import org.junit.Test;

/**
 * `nogui port=N` serves scripts over HTTP on this machine and answers a /jsscript= request with
 * the script's output.
 */
public class STHTTPHandlerTest
{
    private final PrintStream Out = System.out;

    @After
    public void Restore()
    {
        // Script runs redirect System.out and turn dialogs off for the whole program.
        System.setOut(Out);
        STApp.SetShowDialogs(true);
        STReport.SetCommandLineOutput(false);
    }

    @Test
    public void testServerAnswersScriptRequest() throws Exception
    {
        int Port;
        try (ServerSocket s = new ServerSocket(0)) { Port = s.getLocalPort(); }
        STBlueSprayApp.main(new String[] { "nogui", "port=" + Port });

        String Script = URLEncoder.encode("System.out.println(['Area', 3 * 4].join(' '));", "UTF-8").replace("+", "%20");
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + Port + "/jsscript=" + Script).openConnection();
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream())
        {
            String Body = new String(in.readAllBytes());
            assertTrue(Body, Body.contains("Area 12"));
        }
    }
}
