/*
 * Serves local HTTP requests by routing each request path to a file, a script run or a directory
 * listing under an STWebRoot folder in the working directory. handle strips the leading slash and
 * compares the first period with the first equals sign to pick a branch. A period before any
 * equals means a file: .js files run as scripts, and a few known extensions are read and returned
 * as raw bytes. A jsscript=... path runs the rest of the path as a script, and a path with neither
 * sign lists a directory. Script output is gathered in a StringOutputStream, and every branch
 * leaves a status code and a byte array that the end of handle sends in one response.
 */
package com.ZalviVik.App;

import com.ZalviVik.File.STFileText;
import com.ZalviVik.Script.STRhinoWebScript;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;

public class STHTTPHandler implements HttpHandler
{
    /**
     * Collects everything the script process writes so that handle can return it as the response
     * body. Each write call stores the low byte as one char, so byte values 0 to 255 become chars
     * with the same code, and a multi-byte character arrives as several chars.
     */
    public class StringOutputStream extends OutputStream
    {
        private StringBuilder   TheBuffer = new StringBuilder();
        
        @Override
        public void write(int TheByte)
        {
            TheBuffer.append((char)TheByte);
        }
        
        public String   GetString()
        {
            return TheBuffer.toString();
        }
    }

    private String  ReadInput(InputStream TheDataStream) throws IOException
    {
        String      Result = "";

        TheDataStream.available();
        
        // Read the bytes one by one
        int         TheChar = TheDataStream.read();
        while ((TheChar = TheDataStream.read()) != -1)
        {
            Result += (byte)TheChar;
        }
        
        return Result;
    }
    
    /**
     * Loads the script text with the ASCII charset option of STFileText and passes it on
     * unchanged, so a file script and an inline script run the same way and return their status
     * code the same way.
     */
    public int  RunScriptFromFile(String TheFilePath, boolean ShowDialogs, HttpExchange TheExchange, StringOutputStream TheOutputStream) throws Exception
    {
        String              TheScript = STFileText.LoadString(TheFilePath, STFileText.CHARSET.ASCII);

        int                 HTTPErrorCode = RunScriptFromString(TheScript, ShowDialogs, TheExchange, TheOutputStream);
        
        return HTTPErrorCode;
    }
    
    /**
     * A new STRhinoWebScript is built for each call, so no script state carries over between
     * requests except what the static STApp dialog flag holds.
     */
    public int  RunScriptFromString(String TheScript, boolean ShowDialogs, HttpExchange TheExchange, StringOutputStream TheOutputStream) throws Exception
    {
        int                 HTTPErrorCode = HttpURLConnection.HTTP_OK;
        STRhinoWebScript    TheScriptProcess = new STRhinoWebScript();

        // The exchange and the output stream are attached before DebugScript runs, so the script
        // can see the request and write the response text.
        TheScriptProcess.SetExchange(TheExchange);
        
        STApp.SetShowDialogs(ShowDialogs);

        // Set up the process
        TheScriptProcess.Setup(TheOutputStream);
        
        TheScriptProcess.DebugScript(TheScript);
        
        // The status is read only after DebugScript returns, so it reflects whatever the script
        // run left. If the script never changes it, it stays 200.
        HTTPErrorCode = TheScriptProcess.GetHTTPErrorCode();
        
        return HTTPErrorCode;
    }
    
    @Override
    public void handle(HttpExchange TheExchange) throws IOException
    {
        // Starts at 200. Later branches replace it only for a script result or a 404 case.
        int                 HTTPErrorCode = HttpURLConnection.HTTP_OK;
        
        // Parse the request
        InputStream InputData = TheExchange.getRequestBody();
        String Method = TheExchange.getRequestMethod();
        Headers TheHeaders = TheExchange.getRequestHeaders();
        
        URI     TheURI = TheExchange.getRequestURI();
        String  ThePath = TheURI.getPath(); // This does not include any get '?' data
        int     ThePort = TheURI.getPort();
        String  TheQuery = TheURI.getQuery();
        
        byte[]  TheResponse = null;
        try
        {
            // Assume they aren't requesting one of the server side scripts
            boolean             HaveServerSideScript = false;

            // Remove the slash at the beginning
            ThePath = ThePath.substring(1);
            
            // Only the first period and the first equals sign count. For example, "page.html"
            // gives 4 and -1, so it is a file request. "jsscript=print(1.5)" gives 14 and 8, and
            // because the period comes after the equals it is treated as key data, not as a
            // filename.
            int     PeriodIndex = ThePath.indexOf(".");
            int     EqualsIndex = ThePath.indexOf("=");
            
            if (PeriodIndex != -1)
            {
                // We got a script that was a file name
                if (EqualsIndex == -1)
                {
                    HaveServerSideScript = true;    
                }
                else
                {
                    // The period is before the equals, so we have a filename, not data
                    if (PeriodIndex < EqualsIndex) HaveServerSideScript = true;
                }
            }
            
            if (HaveServerSideScript == true)
            {
                // Something.js to run a java script and return the result
                String              Extension = ThePath.substring(PeriodIndex + 1);
                
                // Form a file path for the file based in our user directory
                String  TheFilePath = System.getProperty("user.dir");
                // For an empty path this resolves to the STWebRoot folder itself.
                TheFilePath += "/STWebRoot/" + ThePath;
                
                // This is true only when the text after the first period is a single slash or
                // backslash, as in "folder./".
                if (Extension.equals("/") ||
                    Extension.equals("\\"))
                {
                    // List files in this directory
                    File    TheDirectory = new File(TheFilePath);
                    String[]    TheFiles = TheDirectory.list();
                    String      Content = "<h1>List of files in " + ThePath + "</h1>";
                    
                    for (int i=0; i<TheFiles.length; i++)
                    {
                        // No separator is added here because ThePath already ends with the slash
                        // that matched the check above.
                        String      URL = ThePath + TheFiles[i];
                        Content += "<a href='" + URL + "'>" + TheFiles[i] + "</a><br>\n";
                    }
                    
                    TheResponse = Content.getBytes();
                }
                else
                if (Extension.equals("js"))
                {
                    StringOutputStream  TheOutputStream = new StringOutputStream();
                    
                    // Dialogs are turned off because the script runs for a web request and not for
                    // a user at this machine.
                    HTTPErrorCode = RunScriptFromFile(TheFilePath, false, TheExchange, TheOutputStream);
                    TheResponse = TheOutputStream.GetString().getBytes();
                }
                else
                {
                    try
                    {
                        String              ContentType = null;

                        // Handle loading the right type of file
                        if (Extension.equalsIgnoreCase("png"))
                        {
                            ContentType = "image/png";
                        }
                        else
                        if (Extension.equalsIgnoreCase("jpg"))
                        {
                            ContentType = "image/jpeg";
                        }
                        else
                        if (Extension.equalsIgnoreCase("gif"))
                        {
                            ContentType = "image/gif";
                        }
                        else
                        if (Extension.equalsIgnoreCase("pdf"))
                        {
                            ContentType = "image/pdf";
                        }
                        else
                        if (Extension.equalsIgnoreCase("htm") ||
                            Extension.equalsIgnoreCase("html"))
                        {
                            ContentType = "text/html";
                        }
                     
                        if (ContentType != null)
                        {
                            File                    TheFile = new File(TheFilePath);
                            // The buffer is sized from the file length cast to int, and one read
                            // call then fills it from the start.
                            TheResponse = new byte[(int)TheFile.length()];
                            BufferedInputStream     TheInputStream = new BufferedInputStream(new FileInputStream(TheFile));
                            
                            try
                            {
                                TheInputStream.read(TheResponse, 0, TheResponse.length);
                            }
                            finally
                            {
                                // Closing in finally releases the file handle even if the read
                                // throws, and the outer catch then turns that failure into a 404
                                // page.
                                TheInputStream.close();
                            }
                            
                            Headers TheResponseHeaders = TheExchange.getResponseHeaders();
                            // The content type must be added before sendResponseHeaders at the end
                            // of handle, because headers are sent by that call.
                            TheResponseHeaders.add("Content-Type", ContentType);
                        }
                        else
                        {
                            // Extensions outside the list get a 404 even when the file exists on
                            // disk.
                            HTTPErrorCode = HttpURLConnection.HTTP_NOT_FOUND;
                            String      Content = "<h1>Unknown file type</h1><p>Sorry, the file " + TheFilePath + " is not a known file type on this server</p>";
                            TheResponse = Content.getBytes();
                        }
                    }
                    catch(Exception e)
                    {
                        // Any failure while opening or reading a known file type, such as a
                        // missing file, ends here and gives a 404 page.
                        HTTPErrorCode = HttpURLConnection.HTTP_NOT_FOUND;
                        String      Content = "<h1>File Not Found</h1><p>Sorry, the file " + TheFilePath + " was not found on this server</p>";
                        TheResponse = Content.getBytes();
                    }   
                }
            }
            else
            if (EqualsIndex != -1)
            {
                // We got a Key=Value pair
                String              Key = ThePath.substring(0, EqualsIndex);
                
                // The key is lowercased, so "JSScript=" and "jsscript=" select the same branch.
                Key = Key.toLowerCase();
                
                if (Key.equals("jsscript"))
                {
                    // Get the script
                    String              TheScript = ThePath.substring(EqualsIndex + 1);
                    
                    // Keep track of the output so we can send it back in the response
                    StringOutputStream  TheOutputStream = new StringOutputStream();
                    
                    HTTPErrorCode = RunScriptFromString(TheScript, false, TheExchange, TheOutputStream);
                    
                    TheResponse = TheOutputStream.GetString().getBytes();
                }
            }
            else
            {
                // This is reached when the path has neither a period nor an equals sign, including
                // the empty path from a request for "/".
                String  TheFilePath = System.getProperty("user.dir");
                TheFilePath += "/STWebRoot/" + ThePath;
                
                // List files in this directory
                File    TheDirectory = new File(TheFilePath);
                String[]    TheFiles = TheDirectory.list();
                String      Content = "<h1>List of files in " + ThePath + "</h1>";
                
                for (int i=0; i<TheFiles.length; i++)
                {
                    // A slash is added only when needed. For ThePath "docs" and file "a.html" the
                    // link is "/docs/a.html", and for an empty ThePath it is "/a.html".
                    String      URL = "/" + ThePath + (ThePath.isEmpty() || ThePath.endsWith("/") ? "" : "/") + TheFiles[i];
                    Content += "<a href='" + URL + "'>" + TheFiles[i] + "</a><br>\n";
                }
                
                TheResponse = Content.getBytes();
            }
        }
        catch(Exception e)
        {
            // Any exception not caught inside a branch becomes a 404 whose body is the exception
            // message.
            HTTPErrorCode = HttpURLConnection.HTTP_NOT_FOUND;
            String      Temp = "Error: " + e.getMessage();
            
            TheResponse = Temp.getBytes();
        }
                
        // The length given here must match the bytes written next, because the server uses it to
        // set the response length.
        TheExchange.sendResponseHeaders(HTTPErrorCode, TheResponse.length);
        
        // Send the response body
        OutputStream    os = TheExchange.getResponseBody();
        os.write(TheResponse);
        // Closing the body stream finishes the exchange for this request.
        os.close();
    }
    
    public static void StartServer(int Port) throws IOException
    {
        // Bound to this machine's loopback address, so only local clients can run scripts
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Port), 0);
        // The root context matches every request path, so this one handler receives all requests.
        server.createContext("/", new STHTTPHandler());
        // A null executor makes the server use its default executor instead of a supplied thread
        // pool.
        server.setExecutor(null); 
        server.start();
    }
}
