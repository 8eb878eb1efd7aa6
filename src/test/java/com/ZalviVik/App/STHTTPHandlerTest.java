package com.ZalviVik.App;

import static org.junit.Assert.*;

import com.ZalviVik.BlueSpray.STBlueSprayApp;

import java.io.File;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Collections;

import com.ZalviVik.Base.STReport;

import java.io.PrintStream;

import org.junit.After;
import org.junit.Assume;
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
        int Port = StartServer();

        String Script = URLEncoder.encode("System.out.println(['Area', 3 * 4].join(' '));", "UTF-8").replace("+", "%20");
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + Port + "/jsscript=" + Script).openConnection();
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream())
        {
            String Body = new String(in.readAllBytes());
            assertTrue(Body, Body.contains("Area 12"));
        }
    }

    /** Starts the program with `nogui port=N` on a free port, and gives the port. */
    static int StartServer() throws Exception
    {
        int Port;
        try (ServerSocket s = new ServerSocket(0)) { Port = s.getLocalPort(); }
        STBlueSprayApp.main(new String[] { "nogui", "port=" + Port });
        return Port;
    }

    static String Get(int Port, String Path) throws Exception
    {
        try (InputStream in = new URL("http://localhost:" + Port + Path).openStream())
        {
            return new String(in.readAllBytes());
        }
    }

    @Test
    public void testScriptPlusAndSubfolderListing() throws Exception
    {
        int Port = StartServer();

        // A '+' sent URL-encoded as %2B stays a '+' (the number comes back as Java writes it).
        String Script = URLEncoder.encode("var a=2+3; a", "UTF-8").replace("+", "%20");
        assertEquals("5.0", Get(Port, "/jsscript=" + Script));

        // /sub/ lists the files of STWebRoot/sub, with links that open them; so does /sub, as the
        // root listing links the folder.
        File Sub = new File(System.getProperty("user.dir"), "STWebRoot/sub");
        boolean Made = !Sub.getParentFile().exists();
        Sub.mkdirs();
        try
        {
            Files.write(new File(Sub, "page.html").toPath(), "<p>Sub page</p>".getBytes());
            String Listing = Get(Port, "/sub/");
            assertTrue(Listing, Listing.contains("<a href='/sub/page.html'>page.html</a>"));
            assertEquals("<p>Sub page</p>", Get(Port, "/sub/page.html"));
            String Root = Get(Port, "/");
            assertTrue(Root, Root.contains("<a href='/sub'>sub</a>"));
            String Link = Get(Port, "/sub").replaceAll("(?s).*<a href='([^']*)'>page.html</a>.*", "$1");
            assertEquals("<p>Sub page</p>", Get(Port, Link));
        }
        finally
        {
            new File(Sub, "page.html").delete();
            Sub.delete();
            if (Made) Sub.getParentFile().delete();
        }
    }

    @Test
    public void testQueryValueKeepsEncodedAmpersandAndEquals() throws Exception
    {
        int Port = StartServer();
        // The query's values come into the script's scope as variables.
        assertEquals("Lakes & Rivers=2", Get(Port, "/jsscript=Title?Title=Lakes%20%26%20Rivers%3D2"));
    }

    @Test
    public void testServerAnswersOnlyThisMachine() throws Exception
    {
        int Port = StartServer();
        assertEquals("5.0", Get(Port, "/jsscript=2%2B3"));

        // The machine's network address, where other machines would reach it, is not served.
        InetAddress Outside = null;
        for (NetworkInterface n : Collections.list(NetworkInterface.getNetworkInterfaces()))
            for (InetAddress a : Collections.list(n.getInetAddresses()))
                if (!a.isLoopbackAddress() && a instanceof Inet4Address) Outside = a;
        Assume.assumeNotNull(Outside);
        try (Socket s = new Socket(Outside, Port)) { fail("served at " + Outside); } catch (ConnectException e) { }
    }
}
